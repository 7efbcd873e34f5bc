package com.selbevik.deimos.web.swagger.common;

import com.google.common.base.Strings;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;

import springfox.documentation.spring.web.DescriptionResolver;

/**
 * This class handles the resolution of swagger documentation descriptions.
 *
 * <p>This class is especially useful when a description is too long to be placed in the line and it is needed that the
 * description be placed in other resources.</p>
 */
public class DeimosDescriptionResolver extends DescriptionResolver {

  private static final Logger log = LoggerFactory.getLogger(DeimosDescriptionResolver.class);

  public DeimosDescriptionResolver(Environment environment) {
    super(environment);
  }

  /**
   * Call the parent method in charge of resolving the description in case the description is defined in application.yml
   * or application.properties.
   *
   * When a description starts with the 'classpath' prefix it is expected that the description is at class-path level.
   * In this case the resolution is to extract the whole content of the file and cast it as string.
   */
  @Override
  public String resolve(String expression) {
    // Placeholders are resolved first, so a property value may itself be "classpath:docs/api.md".
    String resolve = super.resolve(expression);
    String classpathPrefix = "classpath:";
    if (!Strings.isNullOrEmpty(resolve) && resolve.startsWith(classpathPrefix)) {
      // Only the leading prefix is removed, e.g. "classpath:docs/api.md" becomes "docs/api.md".
      String path = resolve.replaceFirst(classpathPrefix, "");
      try (InputStream in = new ClassPathResource(path).getInputStream()) {
        // return class-path resource to string
        return IOUtils.toString(in, Charset.forName("UTF-8"));
      } catch (IOException e) {
        // On a read failure the error is logged and the unread "classpath:..." string is returned
        // as the description.
        log.error(e.getMessage(), e);
      }
    }
    // return the resolved plain text
    return resolve;
  }
}
