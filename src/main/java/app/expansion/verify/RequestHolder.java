/*
 * Pairs one BaseRequest with the class it was registered under and the ResourceDownloader that
 * owns it, so readers can fetch the request only when they ask for a compatible type.
 */
package app.expansion.verify;

import app.request.BaseRequest;
import app.request.RequestException;

/**
 * Holds one request of a ResourceDownloader with the class it is asked for by.
 */
public class RequestHolder {

    final ResourceDownloader owner;
    private final BaseRequest request;
    private final Class requestClass;

    public RequestHolder(ResourceDownloader owner, BaseRequest request, Class requestClass){
        this.owner = owner;
        this.request = request;
        this.requestClass = requestClass;
    }

    public void execute() throws RequestException {
        request.execute();
    }

    public BaseRequest getRequestFor(Class cls){
        // The test runs from the stored class upward: for a holder built with ApiRequest.class,
        // asking for BaseRequest.class returns the request; for one built with BaseRequest.class,
        // asking for ApiRequest.class returns null.
        return cls.isAssignableFrom(requestClass) ? request : null;
    }
}
