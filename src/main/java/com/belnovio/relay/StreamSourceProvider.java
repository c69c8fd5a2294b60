package com.belnovio.relay;

public interface StreamSourceProvider {
    StreamSource create();
}
