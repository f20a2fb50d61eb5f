/*
 * Holds two strings that are set only by the constructor. There are no setters, so getFirst and
 * getSecond always return those values.
 */
package app.calc;

public class TextPair {
    private String first;
    private String second;

    public TextPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
