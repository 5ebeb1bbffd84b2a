package nl.nl112.android.views.adapters;

/**
 * One row's data and how it fills its view holder.
 */
public interface IAdapterItem<T, VH> {
    T getItemData();

    void bindViewHolder(VH holder, boolean isUpdate);

    int getLayout();
}
