/*
 * Groups three consecutive int constants in an abstract class, read only through its static
 * fields.
 */
package app.resources;

public abstract class ResourceIdGroupA {
    public final static int firstId = 2131165303;
    public final static int secondId = 2131165304;
    public final static int thirdId = 2131165305;
}
