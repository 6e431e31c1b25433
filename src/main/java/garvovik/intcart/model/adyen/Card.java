/*
 * Collects card fields through a Builder and renders them as a JSON object for encryption. The
 * private constructor forces use of Builder, which fills one Card in place and returns that same
 * instance from build, so Builder calls made after build still change the built Card. toString is
 * the serialization step, not a debug string.
 */
package garvovik.intcart.model.adyen;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Card data to encrypt. toString gives the full JSON (number unmasked), which is what Encrypter
 * encrypts:
 * {"generationtime":"2024-05-02T08:00:00.000Z","number":..,"holderName":..,"cvc":..,
 * "expiryMonth":..,"expiryYear":..}, the time in UTC.
 */
public class Card {

    private Date generationTime;
    private String number;
    private String holderName;
    private String cvc;
    private String expiryMonth;
    private String expiryYear;

    private Card() {
    }

    @Override
    public String toString() {
        // A new SimpleDateFormat is made per call because the class is not thread-safe; the quoted
        // 'Z' is printed literally, so the zone must be set to UTC for it to be correct.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject json = new JsonObject();
        json.addProperty("generationtime", format.format(generationTime));
        // addProperty with a null string stores JSON null, so unset fields are written as null
        // rather than left out.
        json.addProperty("number", number);
        json.addProperty("holderName", holderName);
        json.addProperty("cvc", cvc);
        json.addProperty("expiryMonth", expiryMonth);
        json.addProperty("expiryYear", expiryYear);
        return json.toString();
    }

    public static class Builder {

        private final Card card = new Card();

        /**
         * @param generationTime when the card data was entered
         */
        public Builder(Date generationTime) {
            card.generationTime = generationTime;
        }

        public Builder number(String number) {
            card.number = number;
            return this;
        }

        public Builder cvc(String cvc) {
            card.cvc = cvc;
            return this;
        }

        /**
         * @param expiryMonth "01" to "12"
         */
        public Builder expiryMonth(String expiryMonth) {
            card.expiryMonth = expiryMonth;
            return this;
        }

        /**
         * @param expiryYear four digits
         */
        public Builder expiryYear(String expiryYear) {
            card.expiryYear = expiryYear;
            return this;
        }

        public Builder holderName(String holderName) {
            card.holderName = holderName;
            return this;
        }

        public Card build() {
            return card;
        }
    }
}
