/**
 * run calls execute between optional listener calls: onStart first, onFinish only if execute
 * returns normally, and onError with any Exception thrown by onStart, execute or onFinish. The
 * base execute does nothing.
 */
class TaskRunner implements Runnable {

	protected final GameApp owner;
	private TaskCallback listener;

	public TaskRunner(GameApp owner) {
		this.owner = owner;
	}

	public final void run() {

		try {
			if (listener != null) {
				listener.onStart();
			}
			execute();

			if (listener != null) {
				listener.onFinish();
			}
		} catch (Exception e) {
			if (listener != null) {
				listener.onError(e);
			}
		}
	}

	protected void execute() throws Exception {
	}

	public final void setListener(TaskCallback listener) {

		this.listener = listener;
	}
}
