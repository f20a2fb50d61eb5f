/*
 * Drives the goods-inspection list: each GoodsItem row shows product details, an editable
 * inspected quantity (验货数量) and serial numbers, coloured by how the inspected quantity compares
 * with the ordered total. Scanned products enter through addProduct, which matches rows by 商品ID
 * and 单位ID, lets pickSerial and allocateQuantity spread the scanned quantity or serials over those
 * rows, and moves the last matched row to the top. A value typed into a row is written back to its
 * GoodsItem when the field loses focus, after which a hosting Activity_Verification recomputes
 * totals. The LinearLayoutManager must be supplied through setLayoutManager before any scrolling,
 * focus or scan method runs, and the Context must be an Activity for the serial chooser to start.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bill.ParcelableMap;
import app.bill.GoodsItem;

import com.fensatra.light.R;
import com.fensatra.t1fxzyb.activity.Activity_Verification;
import com.fensatra.t1fxzyb.activity.SerialNumChoose;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import utils.BillUtils;
import utils.CommonUtils;
import utils.DialogUtils;

/**
 * 验货界面列表适配器
 */
public class VerificationAdapter extends RecyclerView.Adapter {
    /**
     * Backing rows, held as the same list reference passed to setItems; null until then, in which
     * case the list shows no rows. addProduct reorders this list in place, so the caller's list is
     * reordered too.
     */
    private List<GoodsItem> items;
    /**
     * Used for inflation, cast to Activity to start the serial chooser, and checked for
     * Activity_Verification to refresh totals, so an Activity is expected here.
     */
    private Context context;
    /**
     * Set through setLayoutManager; clearEditFocus, addProduct, focusNumberField and the focus
     * listener all dereference it, so it must be set before any of them run.
     */
    private LinearLayoutManager layoutManager;

    public VerificationAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<GoodsItem> items) {
        this.items = items;
       notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_verification_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder,position);
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Caches the row's views once per inflation; bindItem fills them and re-installs listeners on
     * every bind because holders are recycled between rows.
     */
    final class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView proName;
        EditText numberValue;
        TextView stockNum;
        TextView quantity;
        TextView productCode;
        TextView qrCode;
        TextView spec;
        TextView stockName;
        TextView serialText;
        TextView unit;
        LinearLayout numberLayout;
        TextView numberText;
        TextView trayName;
        TextView picked;

        ItemViewHolder(View view) {
            super(view);
            proName = view.findViewById(R.id.pro_name);
            numberValue = view.findViewById(R.id.number_value);//验货数量
            stockNum = view.findViewById(R.id.stocknum);//库存数量
            // The stock quantity text is still filled in bindItem and tinted, but the view stays
            // hidden.
            stockNum.setVisibility(LinearLayout.GONE);
            quantity = view.findViewById(R.id.number);//数量
            productCode = view.findViewById(R.id.code);//商品编号
            qrCode = view.findViewById(R.id.qrcode);//商品条码
            spec = view.findViewById(R.id.spec);//规格/型号
            stockName = view.findViewById(R.id.stockName);//仓库
            serialText = view.findViewById(R.id.serialNum);//序列号
            unit = view.findViewById(R.id.unit);
            LinearLayout itemLayout = view.findViewById(R.id.mainlayout);
            numberLayout = view.findViewById(R.id.numberlayout);
            numberText = view.findViewById(R.id.numbertext);
            trayName = view.findViewById(R.id.tray_name);//货位名称
            picked = view.findViewById(R.id.picked);//已验货
        }
    }

    public void clearEditFocus() {

        // Walks the attached children, with the count taken from the visible position range.
        // Clearing a focused quantity field fires its focus listener, which commits the typed
        // value; focus then moves to the row view itself so it does not land on another field.
        for (int i = 0; i <= layoutManager.findLastVisibleItemPosition()-layoutManager.findFirstVisibleItemPosition(); i++) {
            View view = layoutManager.getChildAt(i);
            if (view != null) {
                View child = view.findFocus();
                if (child instanceof EditText) {
                    child.clearFocus();
                    view.setFocusable(true);
                    view.setFocusableInTouchMode(true);
                    view.requestFocus();
                }
            }
        }
    }

    public List<GoodsItem> getItems() {
        return items;
    }
    //获取
    public GoodsItem getItem(int index) {
        // Out-of-range indices, including the -1 that getAdapterPosition gives for a detached
        // holder, return null so callers can bail out.
        if(index>=0&&index<getItemCount()){
            return items.get(index);
        }else{
            return null;
        }
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    //添加验货商品
    public boolean addProduct(GoodsItem form) {
        // Becomes true once at least one row with the same product and unit is found; false means
        // the scan was applied to no row.
        boolean result = false;
        //数量小于等于0,设置为数量为1
        if (CommonUtils.toBigDecimal(form.getItem("数量")).doubleValue() <= 0) {
            form.put("数量", "1");
        }
        int index = 0;
        GoodsItem existItem = null;
        // Every row matching both 商品ID and 单位ID receives part of the scan in list order, so
        // several rows for the same product fill one after another.
        for(int i=0;i<getItemCount();i++){
            GoodsItem item = getItem(i);
            if(item!=null&&item.getItem("商品ID").equals(form.getItem("商品ID"))&&item.getItem("单位ID").equals(form.getItem("单位ID"))){
                //启用序列号管理,且该商品不包含扫描的序列号
                if(BillUtils.hasSerialManaged(item,1)&&!BillUtils.isEmptyValue(form.getItem("序列号"))&&!BillUtils.toStringOrEmpty(item.getItem("序列号")).contains(form.getSource())){
                    // A serial-managed row whose 序列号 list lacks the scanned serial rejects the
                    // scan without reordering or refreshing the list.
                    return false;
                }
                // pickSerial raises the row's inspected quantity and reduces or clears the form's
                // remaining 数量; its return value is not needed because form is changed in place.
                pickSerial(form,item);
                existItem = item;
                index = i;
                result = true;
                // Stop at this row once nothing remains on the form to allocate.
                if(CommonUtils.toBigDecimal(form.getItem("数量")).compareTo(BigDecimal.ZERO) <= 0){
                    break;
                }
            }
        }
        if(CommonUtils.toBigDecimal(form.getItem("数量")).doubleValue() > 0&&existItem!=null){//剩余数量累加到已有商品的验货数量
            // Example: one matching row with 数量 5 and 验货数量 5 and a scan of 2 gets nothing from
            // allocateQuantity because it has no room, so the 2 remains and the row ends at 7,
            // over-inspected. Rows that require serials are never increased this way.
            if(!BillUtils.requiresSerialStrict(existItem,1)){
                existItem.put("验货数量", CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(existItem.getItem("验货数量")).add(CommonUtils.toBigDecimal(form.getItem("数量"))),BillUtils.priceScale));
            }
        }
        //将相同商品交换到第一行
        Collections.swap(items,index,0);
       notifyDataSetChanged();
        // Scroll to the top so the row just inspected is visible.
        layoutManager.scrollToPosition(0);
        return result;
    }

    /**
     * Applies one scan to one matching row. For a serial-managed row a new serial string is
     * appended to 已选序列号 and counted by its serial total, a repeated serial only raises an alert,
     * and a scan without serials falls back to quantity allocation unless the product requires
     * serials. Rows without serial management use allocateQuantity whenever the scan still has a
     * positive quantity.
     */
    private GoodsItem pickSerial(GoodsItem form, GoodsItem existItem) {
        if(existItem!=null&& BillUtils.hasSerialManaged(existItem,1)){
            //是否包含序列号
            String src = form.getSource();
            //序列号对应的数量
            BigDecimal total = CommonUtils.toBigDecimal(BillUtils.countSerials(form.getSource()));
            // The contains test is a substring check against the comma-joined 已选序列号 text.
            if (!BillUtils.isEmptyValue(src) && !BillUtils.toStringOrEmpty(existItem.getItem("已选序列号")).contains(src)) {//不包含该序列号
                if(BillUtils.isEmptyValue(existItem.getItem("已选序列号"))){
                    existItem.put("已选序列号",form.getItem("序列号"));
                }else{
                    existItem.put("已选序列号", BillUtils.concatAll(BillUtils.toStringOrEmpty(existItem.getItem("已选序列号")),",",form.getSource()));
                }
                // Example: a source listing three serials gives total 3, so an inspected quantity
                // of 2 becomes 5.
                existItem.put("验货数量", CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(existItem.getItem("验货数量")).add(total), BillUtils.priceScale));
                form.put("数量",CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(form.getItem("数量")).subtract(total),BillUtils.priceScale));
                // Both keys are removed right after the subtraction, so the reduced 数量 written
                // above does not stay on the form.
                form.removeItem("序列号");
                form.removeItem("数量");
            }else if(!BillUtils.isEmptyValue(src)){//包含该序列号
                // The alert only informs; the row is left unchanged and the form's serial and
                // quantity are still removed.
                DialogUtils.createAlertDialog(context, BillUtils.concatAll("商品\"",form.getRemark(),"\"已包含序列号",src),(DialogInterface.OnClickListener) null);
                form.removeItem("序列号");
                form.removeItem("数量");
            }else if(!BillUtils.requiresSerialStrict(form,1)){//没有序列号,并且也不是强制序列号无法添加
                allocateQuantity(form, existItem);
            }
        }else if(CommonUtils.toBigDecimal(form.getItem("数量")).doubleValue()>0&&existItem!=null){
            allocateQuantity(form, existItem);
        }
        return form;
    }

    /**
     * Room left on the row is its ordered 数量 minus 验货数量. Example: 数量 5, 验货数量 3, scan 4 gives room
     * 2, so the row is filled to 5 and the form keeps 2 for the next matching row; a scan of 1
     * would instead raise the row to 4 and clear the form. A row with no room is left untouched
     * and the form keeps its whole quantity.
     */
    private void allocateQuantity(GoodsItem form, GoodsItem existItem) {
        BigDecimal maxReceivable = CommonUtils.toBigDecimal(existItem.getItem("数量"))
                .subtract(CommonUtils.toBigDecimal(existItem.getItem("验货数量")));
        if (maxReceivable.doubleValue() > 0) {
            if (CommonUtils.toBigDecimal(form.getItem("数量")).compareTo(maxReceivable)>0) {
                existItem.put("验货数量", existItem.getItem("数量"));
                form.put("数量", CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(form.getItem("数量")).subtract(maxReceivable), BillUtils.priceScale));
            } else {
                existItem.put("验货数量", CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(existItem.getItem("验货数量")).add(CommonUtils.toBigDecimal(form.getItem("数量"))),BillUtils.priceScale));
                form.removeItem("序列号");
                form.removeItem("数量");
            }
        }
    }

    //弹出指定的列表项的编辑框
    public void focusNumberField(final int position) {
        focusNumberField(position, true);
    }

    /**
     * Looks up the child at that index among the layout manager's attached children, so nothing
     * happens when no such child is laid out. The work is posted to run on a later message-loop
     * turn; if the keyboard still is not accepting text, one more attempt runs with retry false,
     * which caps it at a single retry.
     */
    private void focusNumberField(final int position, final boolean retry) {
        View view = layoutManager.getChildAt(position);
        if (view == null) return;
        final EditText editText = view.findViewById(R.id.number_value);
        if (editText == null) return;
        editText.post(() -> {
            editText.selectAll();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager == null) return;
            inputManager.showSoftInput(editText, 0);
            editText.post(() -> {
                if (retry && (!inputManager.isAcceptingText()||!inputManager.showSoftInput(editText, 0))) {
                    focusNumberField(position, false);
                }
            });
        });
    }
    /**
     * Applies one colour to every text view of the row, the quantity field included.
     */
    private void tintViews(ItemViewHolder holder, int color) {
        holder.proName.setTextColor(color);
        holder.spec.setTextColor(color);
        holder.stockNum.setTextColor(color);
        holder.quantity.setTextColor(color);
        holder.unit.setTextColor(color);
        holder.numberValue.setTextColor(color);
        holder.numberText.setTextColor(color);
        holder.qrCode.setTextColor(color);
        holder.productCode.setTextColor(color);
        holder.stockName.setTextColor(color);
        holder.serialText.setTextColor(color);
        holder.trayName.setTextColor(color);
        holder.picked.setTextColor(color);
    }

    /**
     * Commits any pending edit through clearEditFocus, then opens SerialNumChoose with the row's
     * serials and already-picked serials; canAdd is true only for products that do not require
     * serials. The adapter position is the request code so the result can be matched back to its
     * row.
     */
    private void openSerialChooser(GoodsItem entity,int adapterPosition) {
        if (entity == null) return;
        clearEditFocus();
        Intent intent = new Intent(context, SerialNumChoose.class);
        intent.putExtra("serialNum", entity.getSource());//序列号
        intent.putExtra("pickedSerial", BillUtils.toStringOrEmpty(entity.getItem("已选序列号")));//已选序列号
        intent.putExtra("stockID", 0);
        intent.putExtra("canAdd", !BillUtils.requiresSerialStrict(entity, 1));//是否可以添加
        intent.putExtra("isPick",false);
        intent.putExtra("prod_ID",0);
        intent.putExtra("ss_ID",0);
        intent.putExtra("Prod_Order",0);
        ((Activity)context).startActivityForResult(intent, adapterPosition);
    }

    /**
     * Fills every view from the row's GoodsItem and installs listeners again on each bind, since
     * the holder may have shown another row before. The listeners read getAdapterPosition when the
     * event fires rather than the bound position.
     */
    public void bindItem(final ItemViewHolder holder, final int position) {
        GoodsItem entity = getItem(position);
        if(entity==null){return;}
        holder.proName.setText(entity.getRemark());//商品名称
        holder.spec.setText(BillUtils.concatAll("规格",':',entity.get规格()," \t型号:",entity.get型号()));//规格/型号
        holder.stockNum.setText(BillUtils.concatAll("库存数量",':',CommonUtils.formatMoneyScale(entity.get库存数量(),BillUtils.priceScale)));//库存数量
        holder.quantity.setText(BillUtils.concatAll("数量",':',CommonUtils.formatMoneyScale(entity.getTotal(),BillUtils.priceScale),entity.get单位名称()));//数量
        holder.unit.setText(entity.get单位名称());//单位
        holder.qrCode.setText(String.format("条码:%s", entity.get条码()));//商品条码
        holder.productCode.setText(String.format("商品编码:%s", entity.getCategory()));//商品编号
        BigDecimal IssueQty = CommonUtils.toBigDecimal(entity.get验货数量());
        // A zero inspected quantity shows as an empty field rather than as 0.
        holder.numberValue.setText(IssueQty.compareTo(BigDecimal.ZERO)==0?"":CommonUtils.formatMoneyScale(IssueQty, BillUtils.priceScale));
        holder.stockName.setText(BillUtils.concatAll("仓库名称",':',entity.getCode()));//仓库
        holder.trayName.setText(BillUtils.concatAll("货位名称",':',entity.getLocationName()));//货位名称
        holder.picked.setText(BillUtils.concatAll("验货序列号",':',BillUtils.toStringOrEmpty(entity.getItem("已选序列号"))));//验货序列号
        String serialText = BillUtils.concatAll("序列号",':', entity.getSource());
        SpannableString spanStr= new SpannableString(serialText);
        // Only the serial values after the four-character label prefix are underlined, marking
        // them as the clickable part.
        spanStr.setSpan(new UnderlineSpan(), "序列号:".length(), spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 下划线 UnderlineSpan
        holder.serialText.setText(spanStr);//序列号
        int ListID = CommonUtils.toInt(entity.getItem("ListID"));
        if(ListID<=0){//不是本单商品,灰色
            tintViews(holder, android.graphics.Color.GRAY);
            holder.proName.setText(String.format("%s:(非本单商品)", entity.getRemark()));
        }else{//是本单商品
            //设置字体颜色
            //验货数量为0红色,小于数量紫色,大于数量蓝色,等于数量黑色
            double dCount = CommonUtils.toBigDecimal(entity.get验货数量()).doubleValue(); //验货数量
            double Qty = CommonUtils.toBigDecimal(entity.getTotal()).doubleValue();//数量
            // Example: with a total of 10, an inspected 4 colours the row magenta, 10 gives black,
            // 12 blue and 0 red.
            if (dCount <= 0) {//数量为0
                tintViews(holder, android.graphics.Color.RED);
            } else if (dCount < Qty) {//数量小于订货数量
                tintViews(holder, android.graphics.Color.MAGENTA);
            } else if (dCount > Qty) {//数量大于订货数量
                tintViews(holder, android.graphics.Color.BLUE);
            } else {//数量等于订货数量
                tintViews(holder, android.graphics.Color.BLACK);
            }
        }
        // Products that require serials get a non-focusable, clickable quantity field, so their
        // quantity can only change through the serial chooser.
        boolean canAdd = !BillUtils.requiresSerialStrict(entity, 1);
        holder.numberValue.setFocusable(canAdd);
        holder.numberValue.setFocusableInTouchMode(canAdd);
        holder.numberValue.setClickable(!canAdd);
        if(BillUtils.hasSerialManaged(entity,1)){
        // Serial-managed rows open the chooser from both serial labels; other rows clear any
        // listeners a recycled holder may still carry.
        View.OnClickListener listener = v -> openSerialChooser(getItem(holder.getAdapterPosition()),holder.getAdapterPosition());
            holder.serialText.setOnClickListener(listener);
            holder.picked.setOnClickListener(listener);
        }else{
            holder.serialText.setOnClickListener(null);
            holder.picked.setOnClickListener(null);
        }
        if(!canAdd){
            holder.numberValue.setOnClickListener(v -> {
                clearEditFocus();
                openSerialChooser(getItem(holder.getAdapterPosition()),holder.getAdapterPosition());
            });
        }else{
            holder.numberValue.setOnClickListener(null);
        }
        // Tapping anywhere in the quantity area selects the field text and restarts input so the
        // keyboard is reset for that field.
        holder.numberLayout.setOnClickListener(v -> {
            holder.numberValue.selectAll();
            InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null){manager.restartInput(holder.numberValue);}});
        holder.numberValue.setOnFocusChangeListener((view, hasFocus) -> {
            // The position is read when focus changes, since the row may have moved since it was
            // bound.
            int index = holder.getAdapterPosition();
            if (!hasFocus) {
                if (index >= getItemCount() || index < 0){return;}
                EditText editText = (EditText)view;
                // The typed value is stored only when checkNumberLimitDefault returns false.
                if(!CommonUtils.checkNumberLimitDefault(editText.getText().toString(), context, true)){
                    ParcelableMap entity1 = getItem(index);
                    if(entity1 == null){return;}
                    entity1.put("验货数量", CommonUtils.formatMoneyScale(CommonUtils.toBigDecimal(editText.getText().toString()), BillUtils.priceScale));
                    //根据验货数量设置颜色
                    if (!BillUtils.isEmptyValue(editText.getText().toString())) {
                        int ListID1 = CommonUtils.toInt(entity1.get("ListID"));
                        if(ListID1<=0){//不是本单商品,灰色
                            tintViews(holder, android.graphics.Color.GRAY);
                        }else{//是本单商品
                            //设置字体颜色
                            //验货数量为0红色,小于数量紫色,大于数量蓝色,等于数量黑色
                            double dCount = CommonUtils.toBigDecimal(entity.get验货数量()).doubleValue(); //验货数量
                            double Qty = CommonUtils.toBigDecimal(entity.getTotal()).doubleValue();//数量
                            if (dCount <= 0) {//数量为0
                                tintViews(holder, android.graphics.Color.RED);
                            } else if (dCount < Qty) {//数量小于订货数量
                                tintViews(holder, android.graphics.Color.MAGENTA);
                            } else if (dCount > Qty) {//数量大于订货数量
                                tintViews(holder, android.graphics.Color.BLUE);
                            } else {//数量等于订货数量
                                tintViews(holder, android.graphics.Color.BLACK);
                            }
                        }
                    }
            }
                // Totals are refreshed on every focus loss at a valid position, whether or not the
                // value was stored.
                if(context instanceof Activity_Verification){
                    ((Activity_Verification)context).updateTotals();
                }
            } else {
                // For a focused row at or past findLastVisibleItemPosition(), the next index, capped at
                // getItemCount() - 1, is passed to scrollToPosition. Example: index 3 with
                // getItemCount() of 4 passes 3.
                if(index<items.size()&&index>=layoutManager.findLastVisibleItemPosition()){
                    int i = index+1;
                    if(i<layoutManager.getItemCount()) {
                        layoutManager.scrollToPosition(i);
                    }else{
                        layoutManager.scrollToPosition(layoutManager.getItemCount() - 1);
                    }
                }
                // Posted so the selection and input restart run after the current focus handling
                // has finished.
                holder.numberValue.post(() -> {
                    holder.numberValue.selectAll();
                    InputMethodManager manager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (manager != null){manager.restartInput(holder.numberValue);}});
            }
        });
    }
}
