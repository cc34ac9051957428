// Stand-in for the phone's part at start: Retrofit's main-thread callbacks and the manifest's content providers.
package com.veltaria.customclasses;

/** Robolectric's application for tests: MyApplication as on a phone, where Retrofit calls back on the main thread. */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");   // Retrofit picks its Android platform by the VM's name
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // A phone starts the manifest's content providers (Picasso's) before the application; Robolectric does not.
        try {
            for (android.content.pm.ProviderInfo pi : getPackageManager().getPackageInfo(getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS).providers)
                ((android.content.ContentProvider) Class.forName(pi.name).getDeclaredConstructor().newInstance()).attachInfo(this, pi);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
