/*
 * Stores modulator configurations as XML, keeping each entry's values as strings in
 * XmlModulatorConfig objects in the inherited entries list. load clears the list and parses a
 * Configurations root holding Octomodulator elements; save writes the whole list back in the same
 * layout. addConfig and updateConfig turn a ModulatorConfig into strings, and getConfig parses
 * them back into a ModulatorConfig of this store's type, so entries only round-trip when every
 * string is a valid integer.
 */
package com.elralor.octomodulator.octomodulator;

import android.app.Activity;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class XmlConfigStore extends ConfigStore
{
	/**
	 * String form of one slot, defaulting to frequency 0 and audio and level 10 when an entry's
	 * XML leaves the slot out.
	 */
	public static class XmlModulatorSlot
	{
		String frequency = String.valueOf(0);
		String audio = String.valueOf(10);
		String level = String.valueOf(10);
	}

	/**
	 * Values stay as text until getConfig parses them, so a malformed number read from the file is
	 * only noticed there.
	 */
	public class XmlModulatorConfig extends ConfigEntry
	{
		XmlModulatorSlot[] modulators = new XmlModulatorSlot[8];
		
		String outputAt;
		String standard;
		String channelFreq;
		String lte;
		
		public XmlModulatorConfig()
		{
			for (byte i=0; i<8; i++)
				modulators[i] = new XmlModulatorSlot();
			
			outputAt = String.valueOf(0);
			standard = String.valueOf(0);
			channelFreq = String.valueOf(0);
			lte = String.valueOf(2);
		}
	}

	// We don't use namespaces
	private static final String namespace = null;

	/**
	 * Replaces the list created by the superclass field initializer with a new empty one.
	 */
	public XmlConfigStore(int _type)
	{
		super(_type);
		entries = new ArrayList<ConfigEntry>();
	}	

	/**
	 * Entered with the parser on an Octomodulator start tag and returns once the matching end tag
	 * is reached; each branch below consumes its child through its own end tag, so the next
	 * END_TAG the loop sees is the entry's. Unknown attributes are ignored, unknown child elements
	 * are skipped, and anything missing keeps the defaults from XmlModulatorConfig.
	 */
	private XmlModulatorConfig parseConfig(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		XmlModulatorConfig config = new XmlModulatorConfig();
		String tag;
		
		parser.require(XmlPullParser.START_TAG, null, "Octomodulator");
		
		int count = parser.getAttributeCount();
		for (int i=0; i<count; i++)
		{
			tag = parser.getAttributeName(i);
			String value = parser.getAttributeValue(i);
			
			if (tag.equals("name"))
				config.name = value;
			
			else if (tag.equals("ref"))
				config.ref = value;
			
			else if (tag.equals("zone"))
				config.zone = value;
			
			else if (tag.equals("date"))
				config.date = value;
			
			else if (tag.equals("description"))
				config.description = value;
		}

		while(parser.next() != XmlPullParser.END_TAG)
		{
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			
			tag = parser.getName();
			
			if (tag.equals("modulator"))
			{
				// Attributes are read by position, so save must keep writing id, freq, audio,
				// level in that order. An id outside 0..7 or a non-numeric id throws an exception
				// that load's catch reports like a malformed file.
				int index = Integer.valueOf(parser.getAttributeValue(0));
				config.modulators[index].frequency = parser.getAttributeValue(1);
				config.modulators[index].audio = parser.getAttributeValue(2);
				config.modulators[index].level = parser.getAttributeValue(3);
				// Consumes the single space save writes inside each modulator element and its end
				// tag.
				readText(parser, "modulator");
			}
			
			else if (tag.equals("output_at"))
				config.outputAt = readText(parser, "output_at");
			
			else if (tag.equals("standard"))
				config.standard = readText(parser, "standard");
			
			else if (tag.equals("ch_freq"))
				config.channelFreq = readText(parser, "ch_freq");
			
			else if (tag.equals("lte"))
				config.lte = readText(parser, "lte");
			
			else
				skipElement(parser);
		}  
		
		return config;
	}	
	
	/**
	 * Returns the element's text, or an empty string for an element with no text, and leaves the
	 * parser on the end tag; any nested element makes require throw.
	 */
	private String readText(XmlPullParser parser, String tag) throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, namespace, tag);
		String result = "";
		
		if (parser.next() == XmlPullParser.TEXT)
		{
			result = parser.getText();
			parser.nextTag();
		}
		
		parser.require(XmlPullParser.END_TAG, namespace, tag);
		return result;
	}

	/**
	 * Counts depth so nested children are skipped whole: for <a><b/></a> the depth goes 1, 2, 1, 0
	 * and the loop stops on a's end tag.
	 */
	private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		if (parser.getEventType() != XmlPullParser.START_TAG)
			throw new IllegalStateException();
		
		int depth = 1;
		
		while (depth != 0)
		{
			switch (parser.next())
			{
				case XmlPullParser.END_TAG:
					depth--;
					break;
				
				case XmlPullParser.START_TAG:
					depth++;
					break;
			}
		}
	}
	
	/**
	 * Numbers are stored with String.valueOf, so a byte such as outputAt 3 becomes "3", and the
	 * new entry goes to the end of the list.
	 */
	@Override
	public void addConfig(String name, String ref, String zone, String date, String description, ModulatorConfig config)
	{
		XmlModulatorConfig newConfig = new XmlModulatorConfig();
		
		newConfig.name = name;
		newConfig.ref = ref;
		newConfig.zone = zone;
		newConfig.date = date;
		newConfig.description = description;
		
		for (byte i=0; i<8; i++)
		{
			newConfig.modulators[i].frequency = String.valueOf(config.channels[i].frequency);
			newConfig.modulators[i].audio = String.valueOf(config.channels[i].audio);
			newConfig.modulators[i].level = String.valueOf(config.channels[i].level);
		}
		
		newConfig.outputAt = String.valueOf(config.outputAt);
		newConfig.standard = String.valueOf(config.standard);
		newConfig.channelFreq = String.valueOf(config.channelFreq);
		newConfig.lte = String.valueOf(config.lte);

		entries.add(newConfig);
	}
	
	/**
	 * rowIndex refers to the current list order, which sortByName changes; an entry that is not an
	 * XmlModulatorConfig raises ClassCastException.
	 */
	@Override
	public void updateConfig(int rowIndex, String name, String ref, String zone, String date, String description, ModulatorConfig config)
	{
		XmlModulatorConfig item = (XmlModulatorConfig)entries.get(rowIndex);
		
		item.name = name;
		item.ref = ref;
		item.zone = zone;
		item.date = date;
		item.description = description;
		
		for (byte i=0; i<8; i++)
		{
			item.modulators[i].frequency = String.valueOf(config.channels[i].frequency);
			item.modulators[i].audio = String.valueOf(config.channels[i].audio);
			item.modulators[i].level = String.valueOf(config.channels[i].level);
		}

		item.outputAt = String.valueOf(config.outputAt);
		item.standard = String.valueOf(config.standard);
		item.channelFreq = String.valueOf(config.channelFreq);
		item.lte = String.valueOf(config.lte);
	}

	/**
	 * Starts from the type's default config and overwrites every field; the (byte) casts keep only
	 * the low eight bits, so "300" becomes 44. Any parse, index or cast failure returns null
	 * instead of a partial config.
	 */
	@Override
	public ModulatorConfig getConfig(int rowIndex)
	{
		ModulatorConfig config;
		
		try
		{
			config = new ModulatorConfig(type);
			
			XmlModulatorConfig xmlConfig = (XmlModulatorConfig)entries.get(rowIndex);
			
			for (byte i=0; i<8; i++)
			{
				config.channels[i].frequency = Integer.parseInt(xmlConfig.modulators[i].frequency);
				config.channels[i].audio = (byte)Integer.parseInt(xmlConfig.modulators[i].audio);
				config.channels[i].level = (byte)Integer.parseInt(xmlConfig.modulators[i].level);
			}
			
			config.outputAt = (byte)Integer.parseInt(xmlConfig.outputAt);
			config.standard = (byte)Integer.parseInt(xmlConfig.standard);
			config.channelFreq = (byte)Integer.parseInt(xmlConfig.channelFreq);
			config.lte = (byte)Integer.parseInt(xmlConfig.lte);
		}
		
		catch(Exception e)
		{
			return null;
		}
			
		return config;
	}

	/**
	 * filename is opened as given and activity is not used. On a parse error the stack trace is
	 * printed and the entries parsed before the failure are returned, so an empty list can mean a
	 * missing file or an empty one.
	 */
	@Override
	public ArrayList<ConfigEntry> load(Activity activity, String filename)
	{
		try
		{
			entries.clear();
			
			InputStream input = new FileInputStream(filename);
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(input, null);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "Configurations");
			
			while (parser.next() != XmlPullParser.END_TAG)
			{
				if (parser.getEventType() != XmlPullParser.START_TAG)
					continue;
				
				String name = parser.getName();
				
				// Starts by looking for the entry tag
				if (name.equals("Octomodulator"))
					entries.add(parseConfig(parser));
				
				else
					skipElement(parser);
			}

			input.close();
		}

		catch (IOException|XmlPullParserException|NumberFormatException|IndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}

		return entries;
	}

	/**
	 * The document is built in a StringWriter and written to the file in one write at the end, but
	 * the file is opened first, which truncates it before serializing starts. Returns false only
	 * for an IOException.
	 */
	@Override
	public boolean save(Activity activity, String filename)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(filename);
			
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			
			serializer.startTag(namespace, "Configurations");

			for (ConfigEntry e: entries)
			{
				XmlModulatorConfig config = (XmlModulatorConfig)e;
				
				serializer.startTag(namespace, "Octomodulator");
				serializer.attribute(namespace, "ref", config.ref);
				serializer.attribute(namespace, "zone", config.zone);
				serializer.attribute(namespace, "name", config.name);
				serializer.attribute(namespace, "date", config.date);
				serializer.attribute(namespace, "description", config.description);
				
				for (byte i=0; i<8; i++)
				{
					serializer.startTag(namespace, "modulator");
					// The slot position i is written as the id, which parseConfig uses as the
					// array index when reading back.
					serializer.attribute(namespace, "id", String.valueOf(i));
					serializer.attribute(namespace, "freq", config.modulators[i].frequency);
					serializer.attribute(namespace, "audio", config.modulators[i].audio);
					serializer.attribute(namespace, "level", config.modulators[i].level);
					serializer.text(" ");
					serializer.endTag(namespace, "modulator");
				}
				
				serializer.startTag(namespace, "output_at");
				serializer.text(config.outputAt);
				serializer.endTag(namespace, "output_at");
				
				serializer.startTag(namespace, "standard");
				serializer.text(config.standard);
				serializer.endTag(namespace, "standard");
				
				serializer.startTag(namespace, "ch_freq");
				serializer.text(config.channelFreq);
				serializer.endTag(namespace, "ch_freq");
				
				serializer.startTag(namespace, "lte");
				serializer.text(config.lte);
				serializer.endTag(namespace, "lte");
				
				serializer.endTag(namespace, "Octomodulator");
			}
			
			serializer.endTag(namespace, "Configurations");
			serializer.endDocument();
			serializer.flush();

			out.write(writer.toString().getBytes());
			out.flush();
			out.close();
		}

		catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
}
