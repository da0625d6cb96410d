/*
 * Callback base in which every method is an empty default, so a subclass overrides only the stages
 * it needs. V1 is the result type passed to onNext and onCacheComplete.
 */
package callara.client.android.library.controller.core;

import callara.client.android.utils.ClientException;

public class Listener<V1> {
    public void onStart(Controller controller) {}

    @SuppressWarnings("unused")
    public void onCacheComplete(Controller controller, V1 result, Object... otherResults) {}

    @SuppressWarnings("unused")
    public void onCacheFail(Controller controller) {}

    @SuppressWarnings("unused")
    public void onNext(Controller controller, V1 result, Object... otherResults) {}

    @SuppressWarnings("unused")
    public void onComplete(Controller controller) {}

    @SuppressWarnings("unused")
    public void onError(Controller controller, ClientException error) {}
}
