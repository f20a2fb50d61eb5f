/*
 * Asks the server for the points a member card earns on an order and hands the total to a
 * subclass. submit checks that a card and items were set, sums order totals once, then sends one
 * request per batch of up to 100 items on the io scheduler. Each reply's first row gives a 积分
 * value; the values are added and delivered to onPointsResult on the main thread, while any
 * failure, or a missing card or item list, goes to onError. setMemberCard and setItems must
 * therefore be called before submit.
 */
package utils;

import android.content.Context;

import com.fensatra.t1fxzyb.activity.BaseActivity;
import com.fensatra.t1fxzyb.activity.BaseApplication;

import api.ParamsRequestBody;

import entry.SqlDataResponse;

import capture.DataLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class PointsOrderSubmitter<T extends Map> {
    private List<T> items;
    private Map<String, BigDecimal> totals;
    private Context context;
    private DataLoader requester;
    private Map<String, Object> memberCard;

    public PointsOrderSubmitter(Context context) {
        this.context = context;
        this.requester = DataProviderFactory.createDataProvider(context, 1);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public void setMemberCard(Map<String, Object> memberCard) {
        this.memberCard = memberCard;
    }

    public void submit() {
        // The card is checked before the items, so only the first missing input is reported.
        if (memberCard == null) {
            onError("会员卡为空，请先选择会员卡");
            return;
        }

        if (items == null || items.size() == 0) {
            onError("商品为空，请先选择商品");
            return;
        }

        // Totals cover all items and are shared by every batch. With 250 items there are three
        // batches: [0,100), [100,200) and [200,250).
        totals = CommonUtils.sumOrderTotals(items);
        // one request per batch of 100 items, the returned points are summed up
        final io.reactivex.disposables.Disposable disposable = io.reactivex.Observable.range(0, items.size() / 100 + (items.size() % 100 == 0 ? 0 : 1))
                .flatMap(t -> buildRequest(100 * t, Math.min(t * 100 + 100, items.size())))
                .map(r -> CommonUtils.toBigDecimal(((Map) r.toMapList().get(0)).get("积分")).doubleValue())
                .reduce((d1, d2) -> d1 + d2)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onPointsResult, e -> onError(e.getMessage()));
        // The subscription is handed to the activity only when the context is a BaseActivity;
        // otherwise it is not kept.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).wrapDisposable(disposable);
        }
    }

    private io.reactivex.Observable<SqlDataResponse> buildRequest(int start, int end) {

        // An empty range throws; submit only asks for non-empty batches.
        if (start >= end) {
            throw new IllegalStateException(String.format(Locale.CHINA, "下标错误%d to %d", start, end));
        }
        // Arguments are positional and their order must match what request 303 expects.
        ArrayList<Object> args = new ArrayList<>();
        args.add(memberCard.get("ordertypeid")); //订单类型ID
        args.add(memberCard.get("memcardno")); //会员卡号
        // The whole order's amount less the card's preferential, sent unchanged with every batch.
        args.add(totals.get("totaldismoney").subtract(CommonUtils.toBigDecimal(memberCard.get("preferential")))); //订单金额
        args.add(CommonUtils.toBigDecimal(memberCard.get("pointmoney")).doubleValue()); //积分兑换金额
        StringBuilder goodsBuilder = new StringBuilder();
        for (; start < end; start++) {
            T goodsDTO = items.get(start);
            BigDecimal qty = CommonUtils.toBigDecimal(goodsDTO.get("数量"));
            // Gift items, items with a negative ListID and items with zero or negative quantity
            // are left out, so the gift flag written below is always 0.
            if (!CommonUtils.isTrue(goodsDTO.get("赠品")) && CommonUtils.toInt(goodsDTO.get("ListID")) >= 0 && qty.compareTo(BigDecimal.ZERO) > 0) {
                // Each item becomes id,gift,amount,special,quantity, and items are joined with
                // semicolons.
                goodsBuilder.append(goodsDTO.get("商品ID"))
                        .append(",")
                        .append(CommonUtils.isTrue(goodsDTO.get("赠品")) ? "1" : "0")
                        .append(",")
                        .append(CommonUtils.formatMoneyScale(goodsDTO.get("折后金额"), BillUtils.scale))
                        .append(",")
                        .append(BillUtils.toStringOrEmpty(goodsDTO.get("特价")).contains("特价") ? "1" : "0")
                        .append(",")
                        .append(CommonUtils.formatMoneyScale(qty, BillUtils.priceScale))
                        .append(";");
            }
        }
        // Drops the trailing semicolon; a batch with no qualifying items sends an empty string.
        if (goodsBuilder.length() > 0) {
            goodsBuilder.deleteCharAt(goodsBuilder.length() - 1);
        }
        args.add(goodsBuilder.toString());
        args.add(BaseApplication.getUserID()); //登录ID
        return requester.querySqlDataWithParams(BaseApplication.getUID() + "/" + BaseApplication.getBookName(), 303, new ParamsRequestBody(args));
    }

    public abstract void onPointsResult(double points);

    public abstract void onError(String message);
}
