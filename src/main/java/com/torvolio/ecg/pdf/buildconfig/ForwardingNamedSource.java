/*
 * Wraps a NamedSource, passes it with the decorator chain to ForwardingSource, and takes getName
 * from the same delegate.
 */
package com.torvolio.ecg.pdf.buildconfig;

public class ForwardingNamedSource
    extends ForwardingSource
    implements NamedSource {
    private final NamedSource delegate;

    public ForwardingNamedSource(NamedSource delegate, SourceDecorator... decoratorChain) {
        super(delegate, decoratorChain);
        this.delegate = delegate;
    }

    @Override
    public String getName() {
        return delegate.getName();
    }
}
