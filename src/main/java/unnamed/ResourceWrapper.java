package unnamed;

/**
 * Holds three references as given, with no null checks; each getter returns null until its setter
 * has been called.
 */
public final class ResourceWrapper extends LibraryItem
{
	private ResourceRecord session;
	private HomeBaseServer progress;
	private ShareNotification fileHandler;

	public final void setProgress(HomeBaseServer progress) {
		this.progress = progress;
	}

	public final void setFileHandler(ShareNotification fileHandler) {
		this.fileHandler = fileHandler;
	}

	public final void setSession(ResourceRecord session) {
		this.session = session;
	}

	public final ResourceRecord getSession() {
		return session;
	}

	public final ShareNotification getFileHandler() {
		return fileHandler;
	}

	public final HomeBaseServer getProgress() {
		return progress;
	}
}
