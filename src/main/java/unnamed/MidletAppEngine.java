package unnamed;

public final class MidletAppEngine extends LoopThread implements EngineListener {
  private static final int S_STARTED = 0;
  private static final int S_INSTALL_APPLICATION = 10;

  private final Object stateLock = new Object();
  private boolean waiting;
  private AppInstallException lastError;
  private AppController display;
  private AppLauncher launcher;
  private String jadUrl;
  private String appVersion;
  private boolean forceInstall;
  private boolean pending;

  public MidletAppEngine() {
    this.setName("AppEngine");
    this.addListener(this);
  }

  /**
   * Invoked when the engine is started.
   *
   * @param theEngine engine sending the event.
   */
public final void onTaskStarted(final LoopThread theEngine) {
    Log.info(this.getName()+".engineStarted()");
  }

  /**
   * Invoked when the engine is stopped. Releases any thread waiting for the installation.
   *
   * @param theEngine engine sending the event.
   */
  public final void onTaskFinished(final LoopThread theEngine) {
    Log.info(this.getName()+".engineStopped()");
    synchronized (this.stateLock) {
      this.waiting = false;
      this.stateLock.notifyAll();
    }
  }

  /**
   * Handles the given engine state.
   *
   * @param theNextState next update value. Next engine state.
   */
  protected final void onUpdate(final int theNextState) {

    Log.info(this.getName()+".handleState("+theNextState+")");
    try {
      switch (theNextState) {
        case S_STARTED:
          // Trying to install the application immediately by using the application's name and version.
          this.lastError = null;
          // Queues the install as a separate state after clearing the previous error.
          this.update(S_INSTALL_APPLICATION);
          break;

        case S_INSTALL_APPLICATION:
          this.install(this.jadUrl);
          break;

        default:
          // No operation.
          break;
      }
    } catch (final AppInstallException e) {
      // There was an error in S_INSTALL_APPLICATION.
      this.lastError = e;
      // Stopping releases the thread blocked in installAndWait, which then rethrows this error.
      this.stop();
    } catch (Throwable e) {
      String msg = e.getMessage();
      if(null == msg) msg = e.toString();
      // Any other failure is wrapped so callers only ever see AppInstallException; a null message
      // falls back to toString().
      this.lastError = new AppInstallException(msg);
      this.stop();
    }
  }

  private void install(final String theJadUrl)
          throws AppInstallException {
    Log.info("install("+theJadUrl+')');
    // Service availability is checked before roaming, so SERVICE_UNAVAILABLE takes precedence over
    // APP_ROAMING.
    if(DeviceCheck.isServiceAvailable()){
        if(DeviceCheck.isRoamingAllowed()){
            // On success the engine stops itself, so installAndWait returns with lastError still
            // null.
            Backend.getInstance().installApplication( theJadUrl, this.appVersion, this.forceInstall);
            this.stop();
        }else{
            throw new AppInstallException("APP_ROAMING");
        }
    }else{
      throw new AppInstallException("SERVICE_UNAVAILABLE");
    }
  }

  /**
   * Starts the engine to install the given application and blocks until the engine stops.
   *
   * @param theJadUrl JAD URL of the application to install.
   * @param theVersion version of the application to install.
   * @param theForce if the installation is forced.
   * @param thePending initial pending flag.
   * @throws AppInstallException if the installation failed.
   */
  private void installAndWait(final String theJadUrl, final String theVersion, final boolean theForce,
          final boolean thePending) throws AppInstallException {
    this.jadUrl = theJadUrl;
    this.appVersion = theVersion;
    this.forceInstall = theForce;
    this.pending = thePending;
    // The lock is taken before start() so the engine cannot stop and notify before this thread is
    // waiting; otherwise the notification could be lost and the wait would never end.
    synchronized (this.stateLock) {
      this.waiting = true;
      this.start();
      // The loop guards against spurious wakeups; only onTaskFinished clears waiting, so this
      // returns only after the engine has stopped.
      while (this.waiting) {
        try {
          // An interruption is printed and the wait resumes, so interrupting the caller does not
          // abort the installation.
          this.stateLock.wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
    }
    // lastError is read after the lock is released; it is set on the engine thread before stop(),
    // and it is reset to null only in S_STARTED.
    if (null != this.lastError) {
      Log.printAt(this.getName()+" Exception "+this.lastError.getMessage(), (byte) 2);
      // A null message is replaced with toString() so the message shown to the user is never null.
      if (null == this.lastError.getMessage()) {
        this.lastError = new AppInstallException(this.lastError.toString());
      }
      throw this.lastError;
    }
  }

  protected final void launchMidlet(final LaunchRequest theRequest) {
    try {
      boolean isInstalled = false;
      final AppDescriptor theApp = Backend.getInstance().find(theRequest.getName(), theRequest.getVendor());
      if (null != theApp) {
        // Checking if the application need to be reinstalled.
        if (null == null) {
          // Any version is accepted.
          isInstalled = true;
        } else {
          if (((String) null).equals(theApp.getVersion())) {
            isInstalled = true;
          }
        }
      }

      // verify existence of the required MIDlet.
      if (false == isInstalled) {
        // Blocks this thread until the engine stops; an install failure skips the launch and is
        // shown for 5000 ms instead.
        this.installAndWait(theRequest.getJadUrl(), null, true, false);
      }
      // Launching also runs when the application was already found, without waiting on the engine.
      this.launch(null, theRequest.getVendor(), theRequest.getName());
    } catch (final AppInstallException e) {
      /* Unable to install the required Midlet. Notify the error. */
      this.display.showMessage(e.getMessage(), 5000L, 0);
    }
  }

  /**
   * Launches an application using the launcher.
   *
   * @param theState state passed to the log.
   * @param theVendor vendor of the application.
   * @param theAppName name of the application.
   */
  private void launch(final String theState, final String theVendor, final String theAppName) {
    Log.info("launchMIDlet("+theVendor+':'+theAppName+':'+theState+')');
    final AppDescriptor aDetails = Backend.getInstance().startApplication(theAppName, theVendor, null);
    // Nothing is launched when add returns null or when no launcher has been set.
    if ( null != aDetails) {
      if (null != this.launcher) {
        this.launcher.launch(theVendor, theAppName, aDetails.getVersion());
      }
    }
  }

  /**
   * Sets a new MIDlet launcher.
   *
   * @param theNewLauncher new value to set.
   */
  public final void setLauncher(final AppLauncher theNewLauncher) {
    this.launcher = theNewLauncher;
  }

  public final void setDisplay(final AppController theDisplay) {
    this.display = theDisplay;
  }

}
