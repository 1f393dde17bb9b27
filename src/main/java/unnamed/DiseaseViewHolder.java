/*
 * Row holder for the disease search. bind stores the disease and pushes it into the binding at
 * once. The click listener set in the constructor reports whichever disease is bound at the moment
 * of the tap.
 */
package unnamed;

import com.dalritec.core.ui.BaseSimpleFragment;

import cn.fenvatec.app.result.SearchDiseaseResult;

/**
 * A row of the disease search: the disease's name; a tap picks the disease.
 */
public class DiseaseViewHolder extends BaseSimpleFragment.FragmentViewHolder {
    public interface OnDiseaseClickListener {
        void onDiseaseClick(SearchDiseaseResult.Disease disease);
    }

    public final DiseaseItemBinding binding;
    public SearchDiseaseResult.Disease disease;

    public DiseaseViewHolder(DiseaseItemBinding binding, final OnDiseaseClickListener listener) {
        super(binding.getRoot());
        this.binding = binding;
        itemView.setOnClickListener(v -> {
            // Taps before the first bind, or with no listener, do nothing.
            if (listener != null && disease != null) listener.onDiseaseClick(disease);
        });
    }

    public void bind(SearchDiseaseResult.Disease disease) {
        this.disease = disease;
        binding.setDisease(disease);
        // Applies the binding now rather than on the next frame, so the row shows this disease
        // before it is drawn.
        binding.executePendingBindings();
    }
}
