package com.fensatra.t1fxzyb.activity;

import android.os.Bundle;

/**
 * Negative stock warning (warning tile 负库存报警): the warehouse-filtered stock list of Stock_down,
 * read with call 9 (the warning lists use calls 1 to 8; 9 is the one left for this list).
 */
public class NegativeStore extends Stock_down {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        callNo = 9;
        super.onCreate(savedInstanceState);
        titleText = "负库存报警";
    }
}
