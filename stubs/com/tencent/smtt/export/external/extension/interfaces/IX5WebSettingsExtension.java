// Stand-in for the web engine's IX5WebSettingsExtension; the engine's own class adds the rest.
package com.tencent.smtt.export.external.extension.interfaces;

public interface IX5WebSettingsExtension {
}
