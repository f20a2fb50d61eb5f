package app.calc;

import bill.BillArguments;

import entry.SqlDataResponse;

import io.reactivex.functions.Function;

public final class ResponseSaveMapper implements Function {
    private final BillArguments target;

    public ResponseSaveMapper(BillArguments billArguments) {
        this.target = billArguments;
    }

    /**
     * Applies the response to the captured arguments through BillSubmitter.access$1300, then
     * returns those arguments instead of the response.
     */
    @Override
    public final Object apply(Object obj) {
        BillArguments billArguments = this.target;
        BillSubmitter.access$1300(billArguments, (SqlDataResponse) obj);
        return billArguments;
    }
}
