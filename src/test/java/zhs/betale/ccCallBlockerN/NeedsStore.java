package zhs.betale.ccCallBlockerN;

/**
 * JUnit category of the tests that open the ObjectBox store (every test that starts CCApp).
 * ObjectBox serves no native library for Linux on Arm, so the aarch64 profile of the pom leaves
 * these out there.
 */
public interface NeedsStore {
}
