/*
 * Pairs a display label with the BillSubmitter.SubmitMode it belongs to. Equality compares only
 * the mode, by reference, and toString returns the label.
 */
package app.calc;

/**
 * 提交类型ITEM
 */

public class LabeledItem {

    String label;//文字描述
    BillSubmitter.SubmitMode owner;//属于哪种类型的按钮

    public LabeledItem(BillSubmitter.SubmitMode mode, String label) {
        this.owner = mode;
        this.label = label;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LabeledItem && ((LabeledItem) o).owner == owner;
    }

    @Override
    public String toString() {
        return label;
    }
}
