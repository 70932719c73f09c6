package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import syroro.sudoku.SudokuGenerator;

/**
 * A stand-in for the game's online server, for local play and tests. It listens on the loopback
 * address only and answers the four GET paths the client uses (isvalid, getquiz, add, getscore)
 * with 200 text/plain, ASCII only, LF only. Everything it answers comes from what was sent and
 * stored: records are kept for the current local day, keyed by deviceID (the empty id is an
 * ordinary key), and the day's puzzle comes from the game's own SudokuGenerator.
 */
public class GameServer
{
	public static final int DEFAULT_PORT = 8765;
	
	private static final int MAX_FIELD = 32;
	private static final int TOP = 10;
	
	/** One device's entry for the day. A record that is not ranked only marks the day as played. */
	private static class Record
	{
		boolean ranked;
		String name, locale;
		int hints, seconds;
		long order;
	}
	
	private final HttpServer http;
	private LocalDate day;
	private String quiz;
	private final Map<String, Record> records = new HashMap<String, Record>();
	private long submissions;
	
	private GameServer(int port) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
	}
	
	/** Starts a server on the given port (0 picks a free one) and returns it. */
	public static GameServer start(int port) throws IOException
	{
		GameServer server = new GameServer(port);
		server.http.start();
		return server;
	}
	
	public int getPort()
	{
		return http.getAddress().getPort();
	}
	
	public void stop()
	{
		http.stop(0);
	}
	
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		GameServer server = start(port);
		System.out.println("stand-in game server listening on http://localhost:" + server.getPort() + "/");
	}
	
	private void handle(HttpExchange ex) throws IOException
	{
		String reply;
		try
		{
			reply = answer(ex.getRequestURI().getPath(), parseQuery(ex.getRequestURI().getRawQuery()));
		}
		catch(RuntimeException e)
		{
			reply = "";
		}
		
		byte[] body = reply.getBytes(StandardCharsets.US_ASCII);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=us-ascii");
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(body);
		}
	}
	
	private synchronized String answer(String path, Map<String, String> query)
	{
		LocalDate today = LocalDate.now();
		if(!today.equals(day))
		{
			day = today;
			quiz = null;
			records.clear();
		}
		
		switch(path)
		{
			case "/isvalid":
				return (records.containsKey(value(query, "deviceID")) ? "1" : "0") + "\n";
			case "/getquiz":
				if(quiz == null)
					quiz = generateQuiz();
				return quiz;
			case "/add":
				add(query);
				return "1\n";
			case "/getscore":
				return ranking();
			default:
				return "";
		}
	}
	
	/** 81 givens then the 81-digit solution, both row-major, then LF. */
	private static String generateQuiz()
	{
		SudokuGenerator gen = new SudokuGenerator(3, 3);
		gen.generate(SudokuGenerator.Difficulty.MEDIUM);
		StringBuilder sb = new StringBuilder(163);
		for(byte[][] board : new byte[][][] { gen.getClue(), gen.getPuzzle() })
		{
			for(int y = 0; y < 9; y++)
				for(int x = 0; x < 9; x++)
					sb.append((char)('0' + board[y][x]));
		}
		return sb.append('\n').toString();
	}
	
	private void add(Map<String, String> query)
	{
		String id = value(query, "deviceID");
		Record old = records.get(id);
		Record rec = new Record();
		rec.seconds = toInt(query.get("playtime"));
		rec.ranked = !".".equals(query.get("name")) && rec.seconds >= 0;
		
		// A placeholder or an unranked request only marks the day as played; it never replaces
		// anything. A real score replaces a placeholder, or a real score with a higher time.
		if(!rec.ranked)
		{
			if(old == null)
				records.put(id, rec);
			return;
		}
		if(old != null && old.ranked && old.seconds <= rec.seconds)
			return;
		
		rec.name = clean(value(query, "name"));
		if(rec.name.isEmpty())
			rec.name = "_";
		rec.locale = clean(value(query, "locale"));
		if(rec.locale.length() < 2)
			rec.locale = "xx";
		rec.hints = Math.max(0, toInt(query.get("hintcount")));
		rec.order = submissions++;
		records.put(id, rec);
	}
	
	private String ranking()
	{
		List<Record> list = new ArrayList<Record>();
		for(Record r : records.values())
		{
			if(r.ranked)
				list.add(r);
		}
		list.sort(Comparator.comparingInt((Record r) -> r.seconds)
				.thenComparingInt(r -> r.hints)
				.thenComparingLong(r -> r.order));
		
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < list.size() && i < TOP; i++)
		{
			Record r = list.get(i);
			sb.append(i + 1).append(' ').append(r.name).append(' ').append(r.hints)
				.append(' ').append(r.locale).append(' ').append(r.seconds).append('\n');
		}
		return sb.append("-\n-\n").append(day).append('\n').toString();
	}
	
	/** Splits a raw query into decoded values; the first of a repeated key wins. */
	private static Map<String, String> parseQuery(String raw)
	{
		Map<String, String> map = new HashMap<String, String>();
		if(raw == null)
			return map;
		int cut = raw.indexOf('#');
		if(cut >= 0)
			raw = raw.substring(0, cut);
		
		for(String pair : raw.split("&"))
		{
			if(pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String val = eq < 0 ? "" : decode(pair.substring(eq + 1));
			map.putIfAbsent(key, val);
		}
		return map;
	}
	
	private static String decode(String s)
	{
		try
		{
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		}
		catch(IllegalArgumentException e)
		{
			return s;
		}
	}
	
	private static String value(Map<String, String> query, String key)
	{
		String v = query.get(key);
		return v == null ? "" : v;
	}
	
	/** Returns the integer, or -1 when it is missing or not an integer. */
	private static int toInt(String s)
	{
		try
		{
			return Integer.parseInt(s);
		}
		catch(NumberFormatException e)
		{
			return -1;
		}
	}
	
	/** Keeps only [A-Za-z0-9_], at most MAX_FIELD characters. */
	private static String clean(String s)
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < s.length() && sb.length() < MAX_FIELD; i++)
		{
			char c = s.charAt(i);
			if((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_')
				sb.append(c);
		}
		return sb.toString();
	}
}
