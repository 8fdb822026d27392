// Stand-in for an outside callbacks class whose real name is hidden: the base class of
// MainActivityCallbacks, with just the three callbacks that it overrides.
package m1;

public abstract class c_2 {
    public abstract void m();

    public abstract void d();

    public abstract void h();
}
