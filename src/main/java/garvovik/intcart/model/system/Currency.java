/*
 * Currency data read from server JSON. Only toString and the two getters read the ISO code and
 * symbol.
 */
package garvovik.intcart.model.system;

public class Currency {

    private String iso;

    private String symbol;

    public Currency() {
    }

    @Override
    public String toString() {
        return "Currency{" +
                "iso='" + iso + '\'' +
                ", symbol='" + symbol + '\'' +
                '}';
    }

    public String getIso() {
        return iso;
    }

    public String getSymbol() {
        return symbol;
    }
}
