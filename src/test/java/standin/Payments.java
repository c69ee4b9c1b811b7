package standin;

/**
 * Test code's payment service: reports an Alipay/WeChat order of the backend stand-in in this JVM paid, as
 * the payment service's notice would. The stand-in offers no client a way to do so.
 */
public final class Payments {

    private Payments() {
    }

    public static void paid(Backend b, String orderSn) {
        synchronized (b) {
            for (Backend.Area a : Backend.AREAS) {
                if (a instanceof EnvoyArea) {
                    ((EnvoyArea) a).paid(((EnvoyArea) a).order(orderSn));
                }
            }
        }
    }
}
