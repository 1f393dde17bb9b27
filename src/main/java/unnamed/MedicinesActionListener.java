package unnamed;

import cn.fenvatec.app.result.SearchMedicinesResult;

/**
 * The two actions of a medicine row in the medicine search.
 */
public interface MedicinesActionListener {
    /** Add the medicine to the prescription: its usage is asked next. */
    void onAddMedicine(SearchMedicinesResult.Medicines medicines);

    /** Open the medicine's detail page. */
    void onOpenDetailUrl(SearchMedicinesResult.Medicines medicines);
}
