package stubs;

import android.provider.Settings;

import com.brarovex.videotray.application.App;
import com.brarovex.videotray.utility.MainSingleton;

import java.lang.reflect.Field;

/**
 * The phone that hosts the app in the start and the tests. A real phone always has an ANDROID_ID,
 * Robolectric's has none, so it is set here before App.onCreate reads it.
 */
public class PhoneApp extends App {
    public static final String ANDROID_ID = "3f2a9c0d5b7e1a64";

    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // Each run is a new process: no MainSingleton is left over from an earlier one in this JVM.
        try {
            Field instance = MainSingleton.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
