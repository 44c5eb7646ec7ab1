package app.core;

import arc.function.ExSyntaxError;
import arc.function.NamedFunction.InvalidNumberOfArguments;
import arc.function.parser.FunctionCompiler;
import arc.xml.xpath.XPath;

import java.util.Map;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Replaces every "{N:name}" for this position with the result of the function-language function
 * name applied to the data, e.g. "{1:trim}". A function that cannot be compiled throws; one that
 * fails when evaluated leaves its placeholder in the output.
 */
public class MetadataFunctionProcessor implements TemplateStep {

  @Override
  public String applyStep(String input, String message, int position, String data) throws ExSyntaxError, InvalidNumberOfArguments {
    String output = input;
    Matcher matcher = Pattern.compile("\\{" + position + ":([A-Za-z][\\w.-]*)\\}").matcher(input);
    String quote = data.indexOf('"') == -1 ? "\"" : "'";
    String literal = data.replace("\\", "\\\\").replace(quote, "\\" + quote);
    while (matcher.find()) {
      Expression function = FunctionCompiler.parse(matcher.group(1) + "(" + quote + literal + quote + ")", FunctionRegistry.createResolver());
      try {
        output = output.replace(matcher.group(0), String.valueOf(function.evaluate()));
      } catch (Throwable t) {}
    }
    return output;
  }

  /**
   * The content of an asset, from the content element of its metadata: its MIME type, size and,
   * when the type names one, its file extension. Null when the asset has no content. The types are
   * shared through the given map, when there is one.
   */
  public static SchemaPrinter parseAsset(ServerSession2 session, Map<String, MimeType> types, XmlElement content)
      throws arc.xml.xpath.ExSyntaxError, XPath.ExInvalid {
    if (content == null) {
      return null;
    }
    String type = content.getTextOrDefault("type", "content/unknown");
    MimeType mimeType = types == null ? new MimeTypeImpl(type) : types.computeIfAbsent(type, MimeTypeImpl::new);
    String ext = content.selectValue("type/@ext");
    return new SchemaPrinter(mimeType, content.getLongOrDefault("size", 0L), 0, ext == null ? null : new MimeTypeImpl(ext));
  }
}
