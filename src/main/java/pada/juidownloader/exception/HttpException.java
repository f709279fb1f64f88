package pada.juidownloader.exception;

/**
 * A request that failed: the HTTP status of the answer, or 0 where no answer came (no network, a
 * name that doesn't resolve, a broken connection).
 */
public class HttpException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable throwable) {
        super(throwable);
        this.exceptionCode = 0;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
