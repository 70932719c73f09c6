/*
 * Fetches puzzles, an availability flag and rankings from an HTTP server, and submits scores to
 * it. The server base URL is set by init and joined directly to each request path. The read
 * methods open a URLConnection, copy the reply byte by byte into a fixed ByteBuffer, drop quote
 * characters, and then parse the text. Any exception is swallowed, so callers get -1, null or
 * false instead. RankRecord turns one ranking line into display fields.
 */
package syroro.sudoku;

import android.net.Uri;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

public class SudokuServer
{
	/**
	 * Starts empty, and new URL rejects a URL with no protocol, so every request fails until init
	 * has run.
	 */
	private static String server = "";
	
	public static void init(String url)
	{
		server = url;
	}
	
	public static int checkAvailable(String deviceID)
	{
		// Stays -1 only when something inside the try throws.
		int ret = -1;
		// deviceID is appended without URL encoding.
		String weburl = server + "isvalid?deviceID=" + deviceID;
		URL url;
		URLConnection c;
		
		try
		{
			url = new URL(weburl);
			c = url.openConnection();
			
			InputStream is = c.getInputStream();
			int offset = 0;
			int data;
			// A reply longer than 1024 bytes makes put throw, which ends in the catch and returns
			// -1.
			ByteBuffer buffer = ByteBuffer.allocate(1024);
			
			while(true)
			{
				data = is.read();
				if(data < 0)
				{
					break;
				}
				
				// offset tracks how many bytes were stored, so only that prefix of the backing
				// array is scanned below.
				offset++;
				buffer.put((byte)data);
			}
			
			is.close();
			
			// strip the quotes around the reply
			byte unquoted[] = new byte[1024];
			int pos = 0;
			// For example, the reply "1" with its quotes is three bytes, which leaves pos at 1 and
			// the text 1.
			for(int i=0; i<offset; i++)
			{
				if(buffer.array()[i] != '"')
				{
					unquoted[pos] = buffer.array()[i];
					pos++;
				}
			}

			String available = new String(unquoted, 0, pos);
			
			// Only the first character counts, as a digit: '1' gives 1. An empty reply makes
			// charAt throw, which returns -1.
			return available.charAt(0) - '0';
		}
		catch(Exception e)
		{
			;
		}

		return ret;
	}

	public static SudokuTable getSudokuTable()
	{
		SudokuTable table;
		
		String weburl = server + "getquiz";
		URL url;
		URLConnection c;
		
		try
		{
			url = new URL(weburl);
			c = url.openConnection();
			
			InputStream is = c.getInputStream();
			int offset = 0;
			int data;
			ByteBuffer buffer = ByteBuffer.allocate(1024);
			
			while(true)
			{
				data = is.read();
				if(data < 0)
				{
					break;
				}
				
				offset++;
				buffer.put((byte)data);
			}
			
			is.close();
			
			byte unquoted[] = new byte[1024];
			int pos = 0;
			for(int i=0; i<offset; i++)
			{
				if(buffer.array()[i] != '"')
				{
					unquoted[pos] = buffer.array()[i];
					pos++;
				}
			}

			String puzzle = new String(unquoted, 0, pos);
			
			table = new SudokuTable(SudokuDefine.nx, SudokuDefine.ny);
			
			// the reply holds 81 clue digits followed by 81 puzzle digits
			int idx = 0;
			int x;
			int y;
			// The grid size is fixed at 9 here, whatever values SudokuDefine.nx and ny hold.
			int puzzLen = 9;
			byte[][] clue = new byte[puzzLen][puzzLen];
			byte[][] puzz = new byte[puzzLen][puzzLen];
			// The reply must hold at least 162 characters. Characters 0 to 80 fill clue row by
			// row, and 81 to 161 fill puzz. A shorter reply makes charAt throw, so null is
			// returned.
			for(y=0; y<puzzLen; y++) for(x=0; x<puzzLen; x++) clue[y][x] = (byte)(puzzle.charAt(idx++) - '0');
			for(y=0; y<puzzLen; y++) for(x=0; x<puzzLen; x++) puzz[y][x] = (byte)(puzzle.charAt(idx++) - '0');
			// setClue copies clue into the grid and flags each nonzero cell as a clue, so the clue
			// array must come first.
			table.setClue(clue);
			table.setPuzzle(puzz);
			return table;
		}
		catch(Exception e)
		{
			table = null;
		}

		return table;
	}
	
	public static boolean submitScore(String deviceID, String name, String locale, String puzzleDate, int playTime, int hintCount)
	{
		boolean result = true;
		
		// Spaces become underscores before encoding. RankRecord.parse turns underscores back into
		// spaces, so a name that really has underscores comes back with spaces.
		String _name = name.replace(' ', '_');
		StringBuilder sb = new StringBuilder(server + "add");
		sb.append("?deviceID="); sb.append(deviceID);
		// Only the name is URL-encoded. The other values go in exactly as given.
		sb.append("&name="); sb.append(Uri.encode(_name));
		sb.append("&locale="); sb.append(locale);
		sb.append("&puzzledate="); sb.append(puzzleDate);
		sb.append("&playtime="); sb.append(playTime);
		sb.append("&hintcount="); sb.append(hintCount);
		sb.append("&db=1");
		
		URL url;
		URLConnection c;
		
		try
		{
			url = new URL(sb.toString());
			c = url.openConnection();
			
			// The reply body is never read. Success only means that opening the stream did not
			// throw.
			InputStream is = c.getInputStream();
			is.close();
		}
		catch(Exception e)
		{
			System.out.println("error" + e.getMessage());
			result = false;
		}
		
		return result;
	}
	
	public static class RankRecord
	{
		public String rank, name, time;
		public Flag flag;
		
		public enum Flag
		{
			ALGERIA,
			ARGENTINA,
			AUSTRALIA,
			BELGIUM,
			BRAZIL,
			CAMEROON,
			CANADA,
			CHILE,
			CHINA,
			CZECH,
			DENMARK,
			FRANCE,
			GERMANY,
			GHANA,
			GREECE,
			HONDURAS,
			ITALY,
			IVORY_COAST,
			JAPAN,
			KOREA_NORTH,
			KOREA_SOUTH,
			LIECHTENSTEIN,
			MEXICO,
			NETHERLANDS,
			NEW_ZEALAND,
			NIGERIA,
			PARAGUAY,
			POLAND,
			PORTUGAL,
			RUSSIAN,
			SERBIA,
			SINGAPORE,
			SLOVAKIA,
			SLOVENIA,
			SOUTH_AFRICA,
			SPAIN,
			SWITZERLAND,
			TAIWAN,
			UNITED_KINGDOM,
			UNITED_STATES,
			URUGUAY,
			UNKNOWN_CODE,
		};
		
		/**
		 * Splits on single spaces: token 0 is the rank, 1 the name, 3 the locale and 4 the
		 * seconds, while token 2 is not read. For example, "12 Bob_K x en_US 3725" gives rank
		 * "12.", name "Bob K", time 01:02:05 and flag UNITED_STATES.
		 */
		public static RankRecord parse(String data)
		{
			RankRecord rec = new RankRecord();
			
			String[] token = data.split(" ");
			// Fewer than five tokens, or a non-numeric token 4, throws out of parse, because
			// nothing here catches it.
			int sec = Integer.parseInt(token[4]);
			int hour = sec / 3600;
			int min = (sec - hour * 3600) / 60;
			sec = sec % 60;
			
			// A rank longer than four characters is shown as 9999.
			if(token[0].length() > 4)
				token[0] = "9999";
			
			StringBuilder buff = new StringBuilder();
			
			// Each part is padded to two digits. Hours of 100 or more print in full.
			if(hour < 10) buff.append("0" + hour);
			else buff.append(hour);
			
			buff.append(':');
			
			if(min < 10) buff.append("0" + min);
			else buff.append(min);
			
			buff.append(':');
			
			if(sec < 10) buff.append("0" + sec);
			else buff.append(sec);
			
			rec.rank = token[0] + ".";
			rec.name = token[1].replace('_', ' ');
			rec.time = buff.toString();
			
			// a five character locale ("xx_YY") carries the country code at its end
			int code = token[3].length() == 5 ? 3 : 0;
			rec.flag = flagFromCode(token[3].substring(code, code + 2));
			
			return rec;
		}
		
		/**
		 * Matches a two-letter country code without regard to case. Any other code gives
		 * UNKNOWN_CODE.
		 */
		public static Flag flagFromCode(String code)
		{
			String s = code.toUpperCase();
			
			if(s.equals("DZ"))
				return Flag.ALGERIA;
			else if(s.equals("AR"))
				return Flag.ARGENTINA;
			else if(s.equals("AU"))
				return Flag.AUSTRALIA;
			else if(s.equals("BE"))
				return Flag.BELGIUM;
			else if(s.equals("BR"))
				return Flag.BRAZIL;
			else  if(s.equals("CM"))
				return Flag.CAMEROON;
			else  if(s.equals("CA"))
				return Flag.CANADA;
			else  if(s.equals("CL"))
				return Flag.CHILE;
			else  if(s.equals("CN"))
				return Flag.CHINA;
			else  if(s.equals("CZ"))
				return Flag.CZECH;
			else  if(s.equals("DK"))
				return Flag.DENMARK;
			else  if(s.equals("FR"))
				return Flag.FRANCE;
			else  if(s.equals("DE"))
				return Flag.GERMANY;
			else  if(s.equals("GH"))
				return Flag.GHANA;
			else  if(s.equals("GR"))
				return Flag.GREECE;
			else  if(s.equals("HN"))	
				return Flag.HONDURAS;
			else  if(s.equals("IT"))	
				return Flag.ITALY;
			else  if(s.equals("CI"))
				return Flag.IVORY_COAST;
			else  if(s.equals("JP"))
				return Flag.JAPAN;
			else  if(s.equals("KP"))
				return Flag.KOREA_NORTH;
			else  if(s.equals("KR"))
				return Flag.KOREA_SOUTH;
			else  if(s.equals("LI"))
				return Flag.LIECHTENSTEIN;
			else  if(s.equals("MX"))
				return Flag.MEXICO;
			else  if(s.equals("NL"))	
				return Flag.NETHERLANDS;
			else  if(s.equals("NZ"))	
				return Flag.NEW_ZEALAND;
			else  if(s.equals("NG"))
				return Flag.NIGERIA;
			else  if(s.equals("PY"))
				return Flag.PARAGUAY;
			else  if(s.equals("PL"))
				return Flag.POLAND;
			else  if(s.equals("PT"))
				return Flag.PORTUGAL;
			else  if(s.equals("RU"))
				return Flag.RUSSIAN;
			else  if(s.equals("RS"))
				return Flag.SERBIA;
			else  if(s.equals("SG"))
				return Flag.SINGAPORE;
			else  if(s.equals("SK"))
				return Flag.SLOVAKIA;
			else  if(s.equals("SI"))
				return Flag.SLOVENIA;
			else  if(s.equals("ZA"))
				return Flag.SOUTH_AFRICA;
			else  if(s.equals("ES"))
				return Flag.SPAIN;
			else  if(s.equals("CH"))
				return Flag.SWITZERLAND;
			else  if(s.equals("TW"))
				return Flag.TAIWAN;
			else  if(s.equals("GB"))
				return Flag.UNITED_KINGDOM;
			else  if(s.equals("US"))
				return Flag.UNITED_STATES;
			else  if(s.equals("UY"))
				return Flag.URUGUAY;
			
			return Flag.UNKNOWN_CODE;
		}
	}
	
	public static String[] getRanking()
	{
		String[] ranking = null;
		
		String weburl = server + "getscore";
		URL url;
		URLConnection c;
		
		try
		{
			url = new URL(weburl);
			c = url.openConnection();
			
			InputStream is = c.getInputStream();
			int offset = 0;
			int data;
			// A 1 MiB buffer. A longer reply makes put throw, so null is returned.
			ByteBuffer buffer = ByteBuffer.allocate(1024*1024 * 1);
			
			while(true)
			{
				data = is.read();
				if(data < 0)
				{
					break;
				}
				
				offset++;
				buffer.put((byte)data);
			}
			
			is.close();
			
			// strip backslashes and quotes from the reply
			byte unquoted[] = new byte[1024*1024 * 1];
			int pos = 0;
			for(int i=0; i<offset; i++)
			{
				// Backslashes are dropped as well as quotes before the text is split.
				if(buffer.array()[i] != '\\' && buffer.array()[i] != '"')
				{
					unquoted[pos] = buffer.array()[i];
					pos++;
				}
			}

			String score = new String(unquoted, 0, pos);
			
			// split drops trailing empty strings, so a final newline adds no empty entry.
			return score.split("\n");
		}
		catch(Exception e)
		{
			;
		}

		return ranking;
	}
}
