package callara.client.android.petstar;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric starts this in place of PetstarApplication (its name is "Test" + the manifest's
 * application): Fresco's native loader has nothing to load on the JVM, so it runs in test mode.
 */
public class TestPetstarApplication extends PetstarApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
