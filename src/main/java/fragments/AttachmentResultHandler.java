/*
 * Receives attachment-list query results for an OrderDetailFragment and shows them in a
 * ChooseListFragment dialog, or shows a toast when the bill has no attachments or the query fails.
 */
package fragments;

import android.os.Bundle;

import capture.DataCallback;

import java.util.List;
import java.util.Map;

import utils.DialogUtils;
import utils.ListParcelable;

class AttachmentResultHandler implements DataCallback {

    final OrderDetailFragment fragment;

    AttachmentResultHandler(OrderDetailFragment orderDetailFragment) {
        this.fragment = orderDetailFragment;
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> data, String[] columns, boolean isEmpty) {
        if (!isEmpty) {
            // Without a parent fragment nothing is shown and no message appears.
            if (fragment.getParentFragment() != null) {
                ChooseListFragment dialog = new ChooseListFragment();
                String[] actualColumns = new String[5];
                // Keeps the first four headings and adds a fixed action heading; columns must hold
                // at least four entries or arraycopy throws.
                System.arraycopy(columns, 0, actualColumns, 0, 4);
                actualColumns[4] = "操作";
                Bundle params = new Bundle();
                params.putParcelable("data", new ListParcelable<>(data));
                params.putStringArray("heads", actualColumns);
                dialog.setArguments(params);
                dialog.show(fragment.getParentFragmentManager(), "");
            }
        } else {
            DialogUtils.showToast(fragment.getContext(), "本单据未包含附件");
        }
    }

    @Override
    public void onError(String errorDesc, Exception ex) {
        DialogUtils.showToast(fragment.getContext(), errorDesc);
    }
}
