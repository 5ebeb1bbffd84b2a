package nl.nl112.android.data;

public class PagerMessage {

    /**
     * The inverse of a pager message's notification id (id * 2 - 1): 9 gives 5.
     */
    public static long getDatabaseId(long notificationId) {
        return (notificationId / 2) + 1;
    }
}
