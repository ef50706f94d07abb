/*
 * Holds two consecutive int constants that the compiler inlines into every class reading them.
 */
package app.resources;

public abstract class ResourceIdGroupB {
    public final static int firstId = 2131231036;
    public final static int secondId = 2131231037;
}
