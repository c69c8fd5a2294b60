package com.belnovio.relay;

import java.io.IOException;

public interface StreamSource {
    void close();

    ResponseBody open() throws IOException;
}
