package vn.com.ralrerio.mobicall.sax.data;

/**
 * Answer of cardtopup.php: the balance after the top-up.
 */
public class CardTopup extends Balance {
}
