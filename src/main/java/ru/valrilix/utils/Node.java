/*
 * Builds an XML element tree in memory and renders it as text. Each Node holds a name, optional
 * text, attributes and ordered children, plus a link to its parent so builder chains can step back
 * up. toString renders recursively, toBytes adds the XML declaration and encodes the result, and
 * getMD5Request assembles an auth-and-client request from credentials.
 */
package ru.valrilix.utils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.valrilix.auth.Auth;

public class Node {
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

	private Vector<Node> nodes = new Vector<Node>();
	private Hashtable<String, String> attr = new Hashtable<String, String>();
	private char[] name = null;
	private char[] value = null;
	private Node back = null;

	public Node(String name) {
		this.name = name.toCharArray();
	}

	public Node(String name, String value) {
		this(name);
		this.value = value.toCharArray();
	}

	public Node addAttribute(String name, String value) {
		attr.put(name, value);
		return this;
	}

	public Node addAttribute(String name, long value) {
		return addAttribute(name, String.valueOf(value));
	}

	/**
	 * Returns the child, not this, so a chain continues inside it; back() climbs to the parent.
	 */
	public Node addNode(Node node) {
		nodes.addElement(node);
		node.back = this;
		return node;
	}

	public Node addNode(String newNodeName) {
		return addNode(new Node(newNodeName));
	}

	public Node addNode(String name, long value) {
		return addNode(name, String.valueOf(value));
	}

	/**
	 * Unlike the other addNode forms, this returns the parent, so leaf siblings can be chained:
	 * addNode("a", 1).addNode("b", 2) gives two children.
	 */
	public Node addNode(String name, String value) {
		addNode(name).setValue(value);
		return this;
	}

	public Node setValue(String value) {
		this.value = value.toCharArray();
		return this;
	}

	public int size() {
		return nodes.size();
	}

	public Node back() {
		return back;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(256);
		sb.append('<').append(name);
		if (!attr.isEmpty()) {
			// Names and values are paired by walking keys() and elements() together, relying on
			// both to visit entries in the same order; output order is the Hashtable's, not
			// insertion order.
			Enumeration<String> names = attr.keys();
			Enumeration<String> values = attr.elements();
			while (names.hasMoreElements()) {
				sb.append(' ').append(names.nextElement()).append('=')
						.append('"').append(escape(values.nextElement())).append('"');
			}
		}
		// An element with neither children nor text self-closes as <name/>. Children take
		// precedence, so text set on a node that has children is not written.
		if (nodes.isEmpty() && value == null) {
			sb.append('/').append('>').append('\n');
		} else {
			sb.append(">");
			if (!nodes.isEmpty()) {
				sb.append('\n');
				Enumeration<Node> children = nodes.elements();
				while (children.hasMoreElements()) {
					sb.append(children.nextElement());
				}
			} else {
				sb.append(escape(new String(value)));
			}
			sb.append('<').append('/').append(name).append(">\n");
		}
		return sb.toString();
	}

	private static String escape(String s) {
		// & is replaced first so that entities made by the later replacements are not escaped
		// again: "a<b" becomes "a&lt;b". Element names are written unescaped.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public byte[] toBytes() {
		String xml = XML_HEADER + '\n' + toString();
		byte[] ret = null;
		try {
			ret = xml.getBytes("UTF-8");
		} catch (Exception e) {
			Utils.log(e);
			// Falls back to the platform default charset only if the UTF-8 lookup throws.
			ret = xml.getBytes();
		}
		return ret;
	}

	public static Node getMD5Request(String ver, Auth auth) {
		return getMD5Request(auth.getLogin(), auth.getPassword(), auth.getTerminal(), ver);
	}

	public static Node getMD5Request(String login, String password,
			String terminal, String ver) {
		Node req = new Node("request");

		final String software = "QOM android v" + ver;

		Node auth = new Node("auth");
		auth.addAttribute("signAlg", "MD5");
		auth.addAttribute("sign", password);
		auth.addAttribute("login", login);
		req.addNode(auth);

		Node client = new Node("client");
		client.addAttribute("terminal", terminal);
		client.addAttribute("software", software);
		client.addAttribute("timezone", "GMT" + Utils.GMT());
		req.addNode(client);

		return req;
	}
}
