// Stand-in of the low-code platform: the current request's user and account (default user "1"/"admin").
package kd.bos.context;

public class RequestContext {
    /**
     * In this stub one context is shared by every thread, whereas the platform keeps one per
     * thread.
     */
    private static volatile RequestContext current = new RequestContext("1", "admin", "0");

    private final String userId;
    private final String userName;
    private final String accountId;

    public RequestContext(String userId, String userName, String accountId) {
        this.userId = userId;
        this.userName = userName;
        this.accountId = accountId;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext rc) {
        current = rc == null ? new RequestContext("1", "admin", "0") : rc;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAccountId() {
        return accountId;
    }
}
