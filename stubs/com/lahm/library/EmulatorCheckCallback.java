// Replacement for the emulator-check library's callback (not served): receives what the check read.
package com.lahm.library;

public interface EmulatorCheckCallback {
    void findEmulator(String emulatorInfo);
}
