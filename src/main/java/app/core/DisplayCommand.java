/*
 * Implements the shell "display" command, which shows or changes how the terminal window looks:
 * colours, font, prompt and line wrap. Each setting can also be saved to, and restored from, the
 * user's settings on the server. execute reads and changes the AtermWindow given to the
 * constructor. Its "save" branch turns the current state into XML and sends it with
 * "user.self.settings.set". The static loadSettings reverses this: it fetches that XML with
 * "user.self.settings.get" and applies each setting it finds to a window.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Provides display support to enable a terminal session to be customised on
 * the server.
 * 
 */
public final class DisplayCommand implements Command2
{

	/**
	 * Every branch of execute reads or changes this window's text area, style and prompt, so any
	 * other code that holds the same window sees the changes.
	 */
	private final AtermWindow window;

	public DisplayCommand(AtermWindow window)
	{
		this.window = window;
	}

	@Override
	public final void printUsage(PrintStream out)
	{
		out.println("display: ");
		out.println("\tsynopsis:");
		out.println("\t\tAllows the terminal display characteristics to be viewed or controlled.");
		out.println();
		out.println("\targuments:");
		out.println("\t\t<attribute> <attribute args> [optional] If supplied, sets the attribute. If not supplied displays the current settings.");
		out.println("\n\t\tAttribute options are: ");
		out.println("\t\t\treset\t\t\t\tReset to startup mode.");
		out.println("\t\t\tbg-colour <colour>\tSets the background colour.");
		out.println("\t\t\tfg-colour <colour>\tSets the foreground colour.");
		out.println("\t\t\tfont-name <font>\tSets the font type.");
		out.println("\t\t\tfont-size <size>\tSets the font size.");
		out.println("\t\t\tprompt    <prompt>\tSets the line prompt.");
		out.println("\t\t\tlinewrap [on|off]\tEnables of disables line wrapping.");
		out.println("");
		out.println("\t\t\tdisplay save\tSave the display settings for this user to the server");
	}

	/**
	 * With no arguments, prints every current setting. Otherwise args[0] picks the attribute,
	 * matched ignoring case, except "prompt", which must match exactly; "PROMPT" therefore reaches
	 * the invalid-attribute exception. For a setter, a missing or extra value prints only that
	 * attribute's current value and changes nothing. Always returns null.
	 */
	@Override
	public final String execute(
		final Shell shell, String commandName, String[] args, PrintStream out) throws Throwable
	{
		// A null array and an empty array are handled the same way: both print the summary line.
		if (args == null || args.length == 0)
		{
			String lineWrap = (window.textArea.getLineWrap() ? "on" : "off");
			out.println(
				"display [font-family "
					+ window.textArea.getFont().getFamily()
					+ ", font-name "
					+ window.getFontName()
					+ ", font-size "
					+ window.getFontSize()
					+ ", bg-colour "
					+ window.getBackgroundHex()
					+ ", fg-colour "
					+ window.getForegroundHex()
					+ ", prompt "
					+ window.prompt
					+ ", linewrap "
					+ lineWrap
					+ "]");

			return null;
		}

		String attribute = args[0];

		//
		// Reset
		//
		if (attribute.equalsIgnoreCase("reset"))
		{
			window.resetStyle();
		}

		//
		// Set the background color
		//
		else if (attribute.equalsIgnoreCase("bg-colour"))
		{
			if (args.length != 2)
			{
				out.println("display bg-colour " + window.getBackgroundHex());
				return null;
			}

			window.setBackgroundHex(args[1]);
		}

		//
		// Set the foreground color
		//
		else if (attribute.equalsIgnoreCase("fg-colour"))
		{
			if (args.length != 2)
			{
				out.println("display fg-colour " + window.getForegroundHex());
				return null;
			}

			// The caret gets the same colour as the text, as loadSettings also does, so the two
			// stay the same after a restore.
			window.setForegroundHex(args[1]);
			window.setCaretColorHex(args[1]);
		}

		//
		// Set the font size
		//
		else if (attribute.equalsIgnoreCase("font-size"))
		{
			if (args.length != 2)
			{
				out.println("display font-size " + window.getFontSize());
				return null;
			}
			
			// A value that is not a number makes parseInt throw NumberFormatException, which
			// leaves execute before the window is touched.
			final int size = Integer.parseInt(args[1]);

			window.setFontSize(size);
		}

		//
		// Set the font name
		//
		else if (attribute.equalsIgnoreCase("font-name"))
		{
			if (args.length != 2)
			{
				out.println("display font-name " + window.getFontName());
				return null;
			}

			final String fontName = args[1];

			window.setFontName(fontName);
		}

		//
		// Set the prompt
		//
		else if (attribute.equals("prompt"))
		{
			if (args.length != 2)
			{
				out.println("display prompt " + window.prompt);
				return null;
			}

			final String prompt = args[1];

			window.prompt = prompt;
		}

		//
		// Enable/disable line wrap
		//
		else if (attribute.equalsIgnoreCase("linewrap"))
		{
			if (args.length != 2)
			{
				String lineWrap = (window.textArea.getLineWrap() ? "on" : "off");

				out.println("display linewrap " + lineWrap);
				return null;
			}

			// Only "on" and "off" are accepted, in any case. Anything else prints the usage form
			// and leaves line wrap as it was.
			if (args[1].equalsIgnoreCase("on"))
			{
				window.setLineWrap(true);
			}

			else if (args[1].equalsIgnoreCase("off"))
			{
				window.setLineWrap(false);
			}

			else
			{
				out.println("display linewrap [on|off]");
				return null;
			}
		}

		//
		// Save display settings
		//
		else if (attribute.equalsIgnoreCase("save"))
		{
			// The app element names "aterm". loadSettings sends the same element when reading
			// back, so both calls address the same stored record. The settings children follow it.
			StringXmlWriter xml = new StringXmlWriter();
			xml.writeElement("app", null, "aterm");
			xml.openElement("settings", (String[]) null);

			String bgColour = window.getBackgroundHex();
			xml.writeElement("bg-colour", null, bgColour);

			String fgColour = window.getForegroundHex();
			xml.writeElement("fg-colour", null, fgColour);

			String fontName = window.getFontName();
			xml.writeElement("font-name", null, fontName);

			// Font size and line wrap go through the typed writers, and loadSettings reads them
			// back with the matching typed getters.
			xml.writeIntAttribute("font-size", window.getFontSize());

			// The prompt is stored only when it differs from "> ". Leaving it out is enough,
			// because loadSettings sets "> " when no prompt element is found.
			if (! window.prompt.equals("> "))
			{
				String prompt = window.prompt;
				xml.writeElement("prompt", null, prompt);
			}

			xml.writeBooleanAttribute("linewrap", window.textArea.getLineWrap());

			// Closes the open settings element so that toXmlString yields a complete document.
			xml.closeAll();

			SessionManager.invoke(window, "user.self.settings.set", xml.toXmlString());
		}

		else
		{
			throw new Exception("Invalid display attribute");
		}

		return null;
	}


	/**
	 * Fetches the user's saved settings and applies each one that is present. Missing ones keep
	 * their current values, except the prompt, which falls back to "> ". If no settings node comes
	 * back, the style is reset instead. Any failure, including the server call, is caught and
	 * printed in the window rather than thrown.
	 */
	public static void loadSettings(AtermWindow window)
	{
		try
		{
			StringXmlWriter xml = new StringXmlWriter();
			xml.writeElement("app", null, "aterm");

			XmlElement preferanceXml =
				SessionManager.invoke(window, "user.self.settings.get", xml.toXmlString());
			// The null check below covers the case where no settings node is returned; in that
			// case the window gets its startup style.
			XmlElement settingsXml =
				preferanceXml.findOrCreateNode("settings", false);

			if (settingsXml == null)
			{
				window.resetStyle();
				return;
			}

			String value;

			if ((value = settingsXml.selectValue("bg-colour")) != null)
			{
				window.setBackgroundHex(value);
			}

			if ((value = settingsXml.selectValue("fg-colour")) != null)
			{
				window.setForegroundHex(value);
				window.setCaretColorHex(value);
			}

			if ((value = settingsXml.selectValue("font-name")) != null)
			{
				window.setFontName(value);
			}

			int integer;

			// -1 marks an absent font size, so a stored value of -1 is also skipped.
			if ((integer = settingsXml.getIntOrDefault("font-size", -1)) != -1)
			{
				window.setFontSize(integer);
			}

			// A null default tells an absent linewrap apart from a stored false, so only an
			// explicit value changes the window.
			Boolean boolValue = settingsXml.getBooleanObject("linewrap", (Boolean) null);
			if (boolValue != null)
			{
				window.setLineWrap(boolValue);
			}

			if ((value = settingsXml.selectValue("prompt")) != null)
			{
				window.prompt = value;
			}

			else
			{
				window.prompt = "> ";
			}
		}
		catch (Throwable error)
		{
			window.printAsync("Unable to load server settings: " +
				error.getMessage(), true);
		}
	}
}
