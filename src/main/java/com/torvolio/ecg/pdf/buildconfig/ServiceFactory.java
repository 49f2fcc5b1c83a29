/*
 * Builds a Service2 for a ServiceRequest from the container's application context, the container's
 * Repository, a Storage created for that request, and the request's service id.
 */
package com.torvolio.ecg.pdf.buildconfig;

final class ServiceFactory extends Function {
  private ServiceFactory() {}

  /** {@inheritDoc} */
  @Override
  protected final Object create(Object obj) {
    ServiceRequest serviceRequest = (ServiceRequest) obj;
    ServiceContainer container2 = ServiceContainer.getInstance();
    Storage requestStorage = new Storage(ServiceContainer.getInstance().getApplicationContext(), serviceRequest);
    String serviceId = serviceRequest.getServiceId();
    return new Service2(
        container2.getApplicationContext(),
        container2.get(Repository.class),
        requestStorage,
        serviceId);
  }

  ServiceFactory(ModuleSpec spec) {
    this();
  }
}
