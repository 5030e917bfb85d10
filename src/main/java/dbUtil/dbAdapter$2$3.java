package dbUtil;

/**
 * Runnable that tells the adapter's listeners its whole table changed, so it can be posted to
 * another thread such as the event thread.
 */
public final class dbAdapter$2$3 implements Runnable
  {
    final dbAdapter$2 owner;

    public void run()
      {
        owner.adapter.fireTableChanged(null);
      }

    // Inner class constructor

    public dbAdapter$2$3 (dbAdapter$2 outerClass)
      { super();
        owner = outerClass;
      }
  }
