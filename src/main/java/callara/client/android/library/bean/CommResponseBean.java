/*
 * Empty class with no fields or methods.
 */
package callara.client.android.library.bean;

public class CommResponseBean {

}
