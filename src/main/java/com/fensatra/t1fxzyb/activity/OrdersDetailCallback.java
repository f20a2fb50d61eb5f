/*
 * Loads the running receivable and payable totals for an Orders_Detail screen, stores them in its
 * extras and then prints the bill; a failure only shows a toast.
 */
package com.fensatra.t1fxzyb.activity;

import capture.DataCallback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import utils.CommonUtils;
import utils.DialogUtils;

class OrdersDetailCallback implements DataCallback {
    final Orders_Detail detail;

    OrdersDetailCallback(Orders_Detail detail) {
        this.detail = detail;
    }

    @Override
    public void onDataLoaded(List<Map<String, String>> result, String[] cols, boolean isEmpty) {
        if (!isEmpty) {
            // Only the first row is read. The two totals are opposite differences: 应收余额 500 and
            // 应付余额 200 give 300 and -300 before formatting, and printBill runs only after both are
            // stored.
            Map<String, String> r = result.get(0);
            detail.extras.putString("累计应收", CommonUtils.formatMoneyDefault(
                    CommonUtils.toBigDecimal(r.get("应收余额")).subtract(
                            CommonUtils.toBigDecimal(r.get("应付余额")))));
            detail.extras.putString("累计应付", CommonUtils.formatMoneyDefault(
                    CommonUtils.toBigDecimal(r.get("应付余额")).subtract(
                            CommonUtils.toBigDecimal(r.get("应收余额")))));
            detail.printBill();
        } else
            DialogUtils.showToast(detail, "获取累计应收付信息失败!");
    }

    @Override
    public void onError(String action, Exception e) {
        // I/O failures get a fixed message; other errors show the action text.
        if (e instanceof IOException)
            DialogUtils.showToast(detail, "获取累计应收付信息失败!");
        else DialogUtils.showToast(detail, action);
    }
}
