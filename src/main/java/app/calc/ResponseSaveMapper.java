/*
 * RxJava mapper bound to one BillData. Each SqlDataResponse goes with that BillData to
 * BillSubmitter.access$1300, and the mapper then emits the same BillData object in place of the
 * response.
 */
package app.calc;

import app.bill.BillData;

import entry.SqlDataResponse;

import io.reactivex.functions.Function;

public final class ResponseSaveMapper implements Function {
    private final BillData target;

    public ResponseSaveMapper(BillData billArguments) {
        this.target = billArguments;
    }

    @Override
    public final Object apply(Object obj) {
        BillData billArguments = this.target;
        BillSubmitter.access$1300(billArguments, (SqlDataResponse) obj);
        return billArguments;
    }
}
