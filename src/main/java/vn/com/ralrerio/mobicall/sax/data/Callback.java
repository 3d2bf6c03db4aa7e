package vn.com.ralrerio.mobicall.sax.data;

/**
 * Answer of callback.php.
 */
public class Callback extends Result {
}
