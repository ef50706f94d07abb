/*
 * Holds one int constant; changing it requires recompiling callers, since they inline the value.
 */
package app.resources;

public abstract class ResourceIdGroupC {
    public final static int firstId = 2131427455;
}
