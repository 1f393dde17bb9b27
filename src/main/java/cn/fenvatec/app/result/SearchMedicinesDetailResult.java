package cn.fenvatec.app.result;

import cn.fenvatec.common.result.YLResult;

/**
 * The answer to getPresMedicinesDetail: the medicine and the ways it can be used, in the shape
 * of getPresMedicinesDetailB's.
 */
public class SearchMedicinesDetailResult extends YLResult {
	private MedicinesDetail data;

	public MedicinesDetail getMedicinesDetail() {
		return data;
	}

	public static class MedicinesDetail extends SearchMedicinesDetailBResult.MedicinesDetail {
	}
}
