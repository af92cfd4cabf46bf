// Stand-in for the OAID device service's IdSupplier.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
