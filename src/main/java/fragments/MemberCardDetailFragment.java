/*
 * Shows one member card's details in a dialog, filled entirely from the arguments bundle passed to
 * newInstance. onCreateView sets the title and inflates the layout. onViewCreated then writes each
 * field as a "label:value" line and makes the confirm button close the dialog.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fensatra.light.R;

import utils.BillUtils;
import utils.CommonUtils;

/**
 * 会员卡详情
 */
public class MemberCardDetailFragment extends DialogFragment {

    /**
     * The bundle must carry the card fields under the same keys onViewCreated reads, plus an
     * optional isShownPrice flag.
     */
    public static DialogFragment newInstance(Bundle arguments) {
        MemberCardDetailFragment fragment = new MemberCardDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is dereferenced directly, so this relies on the fragment being shown as a
        // dialog.
        getDialog().setTitle("详情");
        return inflater.inflate(R.layout.membercarddetail, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must be non-null here. Text fields are read with getString, but the two
        // money values are read with get, so they may be stored as any type formatMoneyDefault
        // accepts.
        Bundle arguments = getArguments();
        // When the flag is absent it defaults to false, so the balance and the total spend show as
        // *** unless the caller opts in.
        boolean isShownPrice = arguments.getBoolean("isShownPrice", false);
        ((TextView) view.findViewById(R.id.cardno)).setText(BillUtils.concatAll("卡号", ':', arguments.getString("卡号")));
        ((TextView) view.findViewById(R.id.cardtype)).setText(BillUtils.concatAll("卡类型", ':', arguments.getString("卡类型")));
        ((TextView) view.findViewById(R.id.sex)).setText(BillUtils.concatAll("性别", ':', arguments.getString("性别")));
        ((TextView) view.findViewById(R.id.cardhost)).setText(BillUtils.concatAll("持卡人", ':', arguments.getString("持卡人")));
        ((TextView) view.findViewById(R.id.telphone)).setText(BillUtils.concatAll("持卡人手机", ':', arguments.getString("持卡人手机")));
        ((TextView) view.findViewById(R.id.birthday)).setText(BillUtils.concatAll("生日", ':', arguments.getString("生日")));
        ((TextView) view.findViewById(R.id.issuingdate)).setText(BillUtils.concatAll("发卡日期", ':', arguments.getString("发卡日期")));
        ((TextView) view.findViewById(R.id.validdate)).setText(BillUtils.concatAll("有效日期", ':', arguments.getString("有效日期")));
        ((TextView) view.findViewById(R.id.balance)).setText
                (BillUtils.concatAll("储值余额", ':', isShownPrice ? CommonUtils.formatMoneyDefault(arguments.get("储值余额")) : "***"));
        ((TextView) view.findViewById(R.id.points)).setText(BillUtils.concatAll("有效积分", ':', arguments.getString("有效积分")));
        ((TextView) view.findViewById(R.id.spentmoney)).setText
                (BillUtils.concatAll("累计消费金额", ':', isShownPrice ? CommonUtils.formatMoneyDefault(arguments.get("累计消费金额")) : "***"));
        ((Button) view.findViewById(R.id.confirm)).setOnClickListener(v -> dismiss());
    }

}
