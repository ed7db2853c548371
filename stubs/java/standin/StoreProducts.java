/*
 * Stand-in data, not outside code: the products that the three billing stand-ins (Google Play
 * Billing, ONE store IAP, Samsung IAP) sell. Product queries answer the asked ids found here. The
 * ids are the store product ids (ga_pid) of the backend stand-in's product list.
 */
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class StoreProducts {

    public static final class Product {
        public final String id;
        public final String title;
        /** ISO 4217 code, e.g. "USD". */
        public final String currency;
        /** Currency symbol shown before the amount, e.g. "$". */
        public final String symbol;
        /** Price in millionths of the currency unit: 990000 is 0.99. */
        public final long priceMicros;

        Product(String id, String title, String currency, String symbol, long priceMicros) {
            this.id = id;
            this.title = title;
            this.currency = currency;
            this.symbol = symbol;
            this.priceMicros = priceMicros;
        }

        /** The amount alone, e.g. "0.99". */
        public String amount() {
            return BigDecimal.valueOf(priceMicros, 6).setScale(2, RoundingMode.HALF_UP).toPlainString();
        }

        /** The formatted price, e.g. "$0.99". */
        public String price() {
            return symbol + amount();
        }
    }

    public static final List<Product> ALL = Collections.unmodifiableList(Arrays.asList(
            new Product("com.synevia.jzzx.gold60", "60 Gold", "USD", "$", 990000L),
            new Product("com.synevia.jzzx.gold300", "300 Gold", "USD", "$", 4990000L),
            new Product("com.synevia.jzzx.gold980", "980 Gold", "USD", "$", 14990000L)));

    private StoreProducts() {
    }

    /** The product with this id, or null. */
    public static Product find(String id) {
        for (Product product : ALL) {
            if (product.id.equals(id)) {
                return product;
            }
        }
        return null;
    }
}
