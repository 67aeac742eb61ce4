package com.elmedor.cebo.util;

import com.elmedor.cebo.LicenseHandler;
import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * Downloads the expansion archive (the service MainActivity starts and binds). The library's service
 * asks Google Play licensing for the file's address; this class gives it the app's licensing key and
 * the salt for the licence data it keeps.
 */
public class ExtensionDownloaderService extends DownloaderService {
    /** Placeholder salt, as LicenseHandler's. */
    private static final byte[] SALT = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    @Override
    public String getPublicKey() {
        return LicenseHandler.BASE64_PUBLIC_KEY;
    }

    @Override
    public byte[] getSALT() {
        return SALT;
    }
}
