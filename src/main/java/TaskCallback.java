/**
 * Receives start, finish and error notices from TaskRunner.run around execute.
 */
interface TaskCallback {

	void onStart();

	void onFinish();

	void onError(Exception e);
}
