// A stand-in for the Fabric Kit base class (not served here): nothing to run.
package io.fabric.sdk.android;

public abstract class Kit {
}
