package nl.caltelio.kidstimer;

/**
 * Callbacks base that keeps a reference to the {@link MainActivity}.
 */
public abstract class MainActivityCallbacks extends m1.c_2 {
    /**
     * Stored for subclasses' use; the three overrides below do nothing.
     */
    private MainActivity activity;

    @Override
    public void m() {
    }

    @Override
    public void d() {
    }

    @Override
    public void h() {
        //do nothing
    }

    public MainActivityCallbacks(MainActivity activity) {
        this.activity = activity;
    }
}
