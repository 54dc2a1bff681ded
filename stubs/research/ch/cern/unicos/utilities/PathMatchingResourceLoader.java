/*
 * Stand-in for the UAB host's resource loader: hands on to Spring's resource loading.
 */
package research.ch.cern.unicos.utilities;

import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.Resource;

public class PathMatchingResourceLoader {

    public static Resource loadResource(String location) {
        return new DefaultResourceLoader().getResource(location);
    }
}
