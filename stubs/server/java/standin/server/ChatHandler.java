package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the live-chat service's visitor API that the app's chat SDK (com.garrilio.bold.boldchat.visitor.api)
 * calls, and for the agents' console on the other side. Visitor calls are JSON POSTs to
 * /chat/aid/{accountId}/visitor/v1/{method} with a "Basic base64(key)" authorisation, the key being the account's
 * ("AccessKey" of data/chat/chat.json, "{accountId}:..."); every answer carries "Status"
 * ("success", or "error" with "Code" and "Message").
 * <p>
 * The agents and departments come from data/chat/agents.json, the forms, brandings and window settings from
 * data/chat/chat.json. An agent is available when one is signed in at the console. The agent's side is played
 * over HTTP (POST /chat/agent/online, /chat/agent/offline, /chat/agent/{chatId}/message, .../typing, .../end;
 * GET /chat/agent/chats) or, when StandInServers runs alone, by lines on stdin: "agent on|off [name]",
 * "say {chatId} {text}", "type {chatId} on|off", "end {chatId}", "chats". Submitted forms are kept with their chat
 * and appended to submissions.jsonl in the folder of the system property standin.chat.store (default: the
 * temporary folder's standin-chat).
 */
final class ChatHandler implements HttpHandler {

    /** A visitor that has not polled for this long has left; its chat ends as Disconnected. */
    private static final long VISITOR_GONE_MS = 120000;

    private final List<Map<String, Object>> agents = new ArrayList<>();
    private final List<Map<String, Object>> departments = new ArrayList<>();
    private final Map<String, Object> config;
    private final Map<Long, ChatSession> chats = new LinkedHashMap<>();
    private final File store;
    private final Random random = new Random();
    private long nextChatID = 1001;
    private long nextVisitorID = 5001;
    private long nextMessageID = 1;

    /** A chat of a visitor, as the agent sees it. */
    private static final class ChatSession {
        long chatID;
        long clientID;
        long visitorID;
        long accountID;
        String departmentID;
        String visitorName = "Visitor";
        long created;
        long started;
        long answered;
        long ended;
        String endedReason = "";
        long lastPoll;
        boolean visitorTyping;
        boolean agentTyping;
        Map<String, Object> agent;
        Map<String, Object> data;
        Map<String, Object> preChat;
        Map<String, Object> postChat;
        Map<String, Object> unavailable;
        String unavailableReason;
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    /** A failed call: its code and message go back as an "error" answer. */
    private static final class ChatException extends Exception {
        final int code;

        ChatException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    ChatHandler(File dir) {
        Map<String, Object> agentData = readJson(new File(dir, "agents.json"));
        for (Object agent : list(agentData.get("Agents"))) {
            Map<String, Object> copy = new LinkedHashMap<>(map(agent));
            copy.putIfAbsent("SignedIn", false);
            agents.add(copy);
        }
        for (Object department : list(agentData.get("Departments"))) {
            departments.add(map(department));
        }
        config = readJson(new File(dir, "chat.json"));
        store = new File(System.getProperty("standin.chat.store",
                new File(System.getProperty("java.io.tmpdir"), "standin-chat").getPath()));
        if (System.getProperty("sun.java.command", "").startsWith(StandInServers.class.getName())) {
            Thread console = new Thread(this::console, "chat-agent-console");
            console.setDaemon(true);
            console.start();
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.replaceFirst("^/chat/?", "").split("/");
        Map<String, Object> answer;
        int status = 200;
        try {
            String body = read(exchange.getRequestBody());
            if (parts.length >= 1 && parts[0].equals("agent")) {
                answer = agent(exchange.getRequestMethod(), parts, body);
            } else if (parts.length == 5 && parts[0].equals("aid") && parts[2].equals("visitor") && parts[3].equals("v1")) {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    throw new ChatException(405, "method not allowed");
                }
                String key = key(exchange.getRequestHeaders().getFirst("Authorization"));
                if (!key.equals(config.get("AccessKey")) || !key.startsWith(parts[1] + ":")) {
                    status = 401;
                    throw new ChatException(401, key.isEmpty() ? "missing access key" : "unknown access key");
                }
                long accountID;
                try {
                    accountID = Long.parseLong(parts[1]);
                } catch (NumberFormatException e) {
                    throw new ChatException(400, "invalid account id");
                }
                Map<String, Object> request = body.trim().isEmpty() ? new LinkedHashMap<>() : map(CloudJson.parse(body));
                answer = visitor(accountID, parts[4], request);
            } else {
                status = 404;
                throw new ChatException(404, "no such method: " + path);
            }
            answer.put("Status", "success");
        } catch (ChatException e) {
            answer = error(e.code, e.getMessage());
        } catch (IllegalArgumentException e) {
            answer = error(400, "invalid request: " + e.getMessage());
        }
        byte[] bytes = CloudJson.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Status", "error");
        answer.put("Code", code);
        answer.put("Message", message);
        return answer;
    }

    /** The access key of a "Basic base64(key)" header, "" when there is none. */
    private static String key(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return "";
        }
        try {
            return new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).trim();
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    // ---- the visitor's side

    private synchronized Map<String, Object> visitor(long accountID, String method, Map<String, Object> request)
            throws ChatException {
        expire();
        switch (method) {
            case "getChatAvailability": {
                Map<String, Object> answer = new LinkedHashMap<>();
                String reason = unavailableReason(department(request.get("DepartmentID")));
                answer.put("Available", reason == null);
                if (reason != null) {
                    answer.put("UnavailableReason", reason);
                }
                return answer;
            }
            case "getDepartments": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> department : departments) {
                    if (signedIn(str(department.get("DepartmentID"))) != null) {
                        list.add(department);
                    }
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("Departments", list);
                return answer;
            }
            case "createChat":
                return createChat(accountID, request);
            case "startChat": case "submitPreChat": case "getChatUpdates": case "sendMessage": case "visitorTyping":
            case "finishChat": case "getUnavailableForm": case "submitPostChat": case "submitUnavailableEmail":
                break;
            default:
                throw new ChatException(404, "no such method: " + method);
        }
        ChatSession chat = chat(accountID, request);
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (method) {
            case "startChat":
                if (chat.started == 0) {
                    chat.started = System.currentTimeMillis();
                }
                answer.put("Started", chat.started);
                break;
            case "submitPreChat":
                chat.preChat = map(request.get("Data"));
                Object name = chat.preChat.get("name");
                if (name != null && !str(name).trim().isEmpty()) {
                    chat.visitorName = str(name).trim();
                }
                Object department = chat.preChat.get("department");
                if (department != null && !str(department).isEmpty()) {
                    chat.departmentID = str(department);
                }
                submitted(chat, "PreChat", chat.preChat);
                break;
            case "getChatUpdates":
                updates(chat, num(request.get("LastMessageID")), answer);
                break;
            case "sendMessage": {
                String text = str(request.get("Text"));
                if (text.trim().isEmpty()) {
                    throw new ChatException(-102, "invalid chat message");
                }
                if (chat.started == 0 || chat.ended != 0) {
                    throw new ChatException(409, chat.ended != 0 ? "the chat has ended" : "the chat has not started");
                }
                Map<String, Object> message = addMessage(chat, "Visitor", chat.visitorName, text);
                chat.visitorTyping = false;
                answer.put("MessageID", message.get("MessageID"));
                answer.put("Name", chat.visitorName);
                answer.put("Created", message.get("Created"));
                break;
            }
            case "visitorTyping":
                chat.visitorTyping = Boolean.TRUE.equals(request.get("IsTyping"));
                break;
            case "finishChat":
                end(chat, "Visitor");
                Map<String, Object> postChat = map(config.get("PostChat"));
                if (chat.answered != 0 && !postChat.isEmpty()) {
                    answer.put("PostChat", postChat);
                }
                break;
            case "getUnavailableForm":
                chat.unavailableReason = str(request.get("UnavailableReason"));
                end(chat, "Visitor");
                answer.put("UnavailableForm", config.get("UnavailableForm"));
                break;
            case "submitPostChat":
                chat.postChat = map(request.get("Data"));
                submitted(chat, "PostChat", chat.postChat);
                break;
            case "submitUnavailableEmail":
                chat.unavailable = map(request.get("Data"));
                submitted(chat, "UnavailableEmail", chat.unavailable);
                break;
        }
        return answer;
    }

    private Map<String, Object> createChat(long accountID, Map<String, Object> request) {
        ChatSession chat = new ChatSession();
        chat.chatID = nextChatID++;
        chat.clientID = 1 + random.nextInt(Integer.MAX_VALUE);
        long visitorID = num(request.get("VisitorID"));
        chat.visitorID = visitorID != 0 ? visitorID : nextVisitorID++;
        chat.accountID = accountID;
        chat.departmentID = department(request.get("DepartmentID"));
        chat.created = System.currentTimeMillis();
        chat.lastPoll = chat.created;
        chat.data = map(request.get("Data"));
        chats.put(chat.chatID, chat);

        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ChatID", chat.chatID);
        answer.put("ClientID", chat.clientID);
        answer.put("VisitorID", chat.visitorID);
        answer.put("AnswerTimeout", num(config.get("AnswerTimeout")));
        answer.put("Brandings", map(config.get("Brandings")));
        answer.put("Settings", map(config.get("Settings")));
        String reason = unavailableReason(chat.departmentID);
        if (reason != null) {
            chat.unavailableReason = reason;
            end(chat, "Unknown");
            answer.put("UnavailableReason", reason);
            answer.put("UnavailableForm", config.get("UnavailableForm"));
        } else if (!Boolean.TRUE.equals(request.get("SkipPreChat"))) {
            answer.put("PreChat", preChatForm());
        }
        return answer;
    }

    /** The pre-chat form; a select field "department" without options lists the departments and who is available. */
    private Map<String, Object> preChatForm() {
        Map<String, Object> form = new LinkedHashMap<>(map(config.get("PreChat")));
        List<Object> fields = new ArrayList<>();
        for (Object field : list(form.get("Fields"))) {
            Map<String, Object> copy = new LinkedHashMap<>(map(field));
            if ("department".equals(copy.get("Key")) && !copy.containsKey("Options")) {
                List<Object> options = new ArrayList<>();
                for (Map<String, Object> department : departments) {
                    Map<String, Object> option = new LinkedHashMap<>();
                    option.put("Name", str(department.get("Name")));
                    option.put("Value", str(department.get("DepartmentID")));
                    option.put("Available", signedIn(str(department.get("DepartmentID"))) != null);
                    options.add(option);
                }
                copy.put("Options", options);
            }
            fields.add(copy);
        }
        form.put("Fields", fields);
        return form;
    }

    private ChatSession chat(long accountID, Map<String, Object> request) throws ChatException {
        ChatSession chat = chats.get(num(request.get("ChatID")));
        if (chat == null || chat.accountID != accountID || chat.clientID != num(request.get("ClientID"))) {
            throw new ChatException(404, "unknown chat");
        }
        chat.lastPoll = System.currentTimeMillis();
        return chat;
    }

    private void updates(ChatSession chat, long lastMessageID, Map<String, Object> answer) {
        List<Object> messages = new ArrayList<>();
        for (Map<String, Object> message : chat.messages) {
            if (num(message.get("MessageID")) > lastMessageID) {
                messages.add(message);
            }
        }
        answer.put("Messages", messages);
        List<Object> typers = new ArrayList<>();
        if (chat.agent != null) {
            Map<String, Object> typer = new LinkedHashMap<>();
            typer.put("PersonID", num(chat.agent.get("PersonID")));
            typer.put("PersonType", "Operator");
            typer.put("Name", str(chat.agent.get("Name")));
            if (chat.agent.get("ImageURL") != null) {
                typer.put("ImageURL", str(chat.agent.get("ImageURL")));
            }
            typer.put("IsTyping", chat.agentTyping && chat.ended == 0);
            typers.add(typer);
        }
        answer.put("Typers", typers);
        int position = queuePosition(chat);
        answer.put("QueuePosition", position);
        answer.put("UnavailableFormEnabled", position > 0 && config.get("UnavailableForm") != null);
        answer.put("Answered", chat.answered);
        answer.put("Ended", chat.ended);
        answer.put("EndedReason", chat.endedReason);
    }

    /** 1 for the first waiting chat of its department, 0 once answered, ended or not started. */
    private int queuePosition(ChatSession chat) {
        if (chat.started == 0 || chat.answered != 0 || chat.ended != 0) {
            return 0;
        }
        int position = 1;
        for (ChatSession other : chats.values()) {
            if (other != chat && waiting(other) && other.started < chat.started
                    && str(other.departmentID).equals(str(chat.departmentID))) {
                position++;
            }
        }
        return position;
    }

    private static boolean waiting(ChatSession chat) {
        return chat.started != 0 && chat.answered == 0 && chat.ended == 0;
    }

    /** Null when an agent of the department (any department for "0") is signed in and its queue is not full. */
    private String unavailableReason(String departmentID) {
        if (signedIn(departmentID) == null) {
            return "NoOperators";
        }
        for (Map<String, Object> department : departments) {
            if (str(department.get("DepartmentID")).equals(departmentID) && department.get("MaxQueue") != null) {
                int queued = 0;
                for (ChatSession chat : chats.values()) {
                    if (waiting(chat) && departmentID.equals(chat.departmentID)) {
                        queued++;
                    }
                }
                if (queued >= num(department.get("MaxQueue"))) {
                    return "QueueFull";
                }
            }
        }
        return null;
    }

    /** A signed-in agent of the department; an agent without "Departments" takes every department. */
    private Map<String, Object> signedIn(String departmentID) {
        for (Map<String, Object> agent : agents) {
            if (Boolean.TRUE.equals(agent.get("SignedIn")) && (departmentID == null || departmentID.equals("0")
                    || agent.get("Departments") == null || list(agent.get("Departments")).contains(departmentID))) {
                return agent;
            }
        }
        return null;
    }

    private static String department(Object id) {
        long value = num(id);
        return value != 0 ? String.valueOf(value) : str(id).isEmpty() ? "0" : str(id);
    }

    private Map<String, Object> addMessage(ChatSession chat, String personType, String name, String text) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("MessageID", nextMessageID++);
        message.put("PersonType", personType);
        message.put("Name", name);
        message.put("Text", text);
        message.put("Created", System.currentTimeMillis());
        chat.messages.add(message);
        return message;
    }

    private static void end(ChatSession chat, String reason) {
        if (chat.ended == 0) {
            chat.ended = System.currentTimeMillis();
            chat.endedReason = reason;
        }
    }

    /** Ends the running chats whose visitor stopped polling. */
    private void expire() {
        long now = System.currentTimeMillis();
        for (ChatSession chat : chats.values()) {
            if (chat.ended == 0 && now - chat.lastPoll > VISITOR_GONE_MS) {
                end(chat, "Disconnected");
            }
        }
    }

    /** Appends a submitted form to the store. */
    private void submitted(ChatSession chat, String form, Map<String, Object> data) {
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("Form", form);
        line.put("ChatID", chat.chatID);
        line.put("VisitorID", chat.visitorID);
        line.put("AccountID", chat.accountID);
        line.put("Submitted", System.currentTimeMillis());
        line.put("Data", data);
        if (form.equals("UnavailableEmail") && chat.unavailableReason != null) {
            line.put("UnavailableReason", chat.unavailableReason);
        }
        store.mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(new File(store, "submissions.jsonl"), true),
                StandardCharsets.UTF_8)) {
            out.write(CloudJson.write(line) + "\n");
        } catch (IOException e) {
            System.err.println("chat: submission not stored: " + e.getMessage());
        }
    }

    // ---- the agent's side

    private synchronized Map<String, Object> agent(String method, String[] parts, String body) throws ChatException {
        expire();
        Map<String, Object> request = body.trim().startsWith("{") ? map(CloudJson.parse(body)) : new LinkedHashMap<>();
        Map<String, Object> answer = new LinkedHashMap<>();
        if (parts.length == 2 && parts[1].equals("chats") && method.equals("GET")) {
            answer.put("Chats", chatList());
            return answer;
        }
        if (!method.equals("POST")) {
            throw new ChatException(405, "method not allowed");
        }
        if (parts.length == 2 && (parts[1].equals("online") || parts[1].equals("offline"))) {
            Map<String, Object> agent = signIn(request.get("Name") != null ? str(request.get("Name")) : null,
                    parts[1].equals("online"));
            answer.put("Name", agent.get("Name"));
            answer.put("SignedIn", agent.get("SignedIn"));
            return answer;
        }
        if (parts.length == 3) {
            long chatID;
            try {
                chatID = Long.parseLong(parts[1]);
            } catch (NumberFormatException e) {
                throw new ChatException(400, "invalid chat id");
            }
            switch (parts[2]) {
                case "message":
                    answer.put("MessageID", say(chatID, request.containsKey("Text") ? str(request.get("Text")) : body,
                            request.get("Name") != null ? str(request.get("Name")) : null));
                    return answer;
                case "typing":
                    typing(chatID, !Boolean.FALSE.equals(request.get("IsTyping")));
                    return answer;
                case "end":
                    endByAgent(chatID);
                    return answer;
                default:
                    break;
            }
        }
        throw new ChatException(404, "no such agent call");
    }

    private Map<String, Object> findAgent(String name) throws ChatException {
        if (agents.isEmpty()) {
            throw new ChatException(404, "no agents");
        }
        if (name == null) {
            return agents.get(0);
        }
        for (Map<String, Object> agent : agents) {
            if (str(agent.get("Name")).equalsIgnoreCase(name)) {
                return agent;
            }
        }
        throw new ChatException(404, "no agent " + name);
    }

    private Map<String, Object> signIn(String name, boolean on) throws ChatException {
        Map<String, Object> agent = findAgent(name);
        agent.put("SignedIn", on);
        return agent;
    }

    private ChatSession agentChat(long chatID) throws ChatException {
        ChatSession chat = chats.get(chatID);
        if (chat == null) {
            throw new ChatException(404, "unknown chat " + chatID);
        }
        return chat;
    }

    /** The agent's message; the first one answers the chat. The agent must be signed in. */
    private long say(long chatID, String text, String name) throws ChatException {
        ChatSession chat = agentChat(chatID);
        if (chat.started == 0 || chat.ended != 0) {
            throw new ChatException(409, chat.ended != 0 ? "the chat has ended" : "the chat has not started");
        }
        if (text.trim().isEmpty()) {
            throw new ChatException(400, "empty message");
        }
        Map<String, Object> agent = name != null ? findAgent(name)
                : chat.agent != null ? chat.agent : signedIn(chat.departmentID);
        if (agent == null || !Boolean.TRUE.equals(agent.get("SignedIn"))) {
            throw new ChatException(409, "no agent signed in");
        }
        if (chat.answered == 0) {
            chat.answered = System.currentTimeMillis();
        }
        chat.agent = agent;
        chat.agentTyping = false;
        return num(addMessage(chat, "Operator", str(agent.get("Name")), text.trim()).get("MessageID"));
    }

    private void typing(long chatID, boolean on) throws ChatException {
        ChatSession chat = agentChat(chatID);
        if (chat.agent == null) {
            chat.agent = signedIn(chat.departmentID);
        }
        chat.agentTyping = on;
    }

    private void endByAgent(long chatID) throws ChatException {
        end(agentChat(chatID), "Operator");
    }

    private List<Object> chatList() {
        List<Object> list = new ArrayList<>();
        for (ChatSession chat : chats.values()) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("ChatID", chat.chatID);
            item.put("AccountID", chat.accountID);
            item.put("VisitorID", chat.visitorID);
            item.put("VisitorName", chat.visitorName);
            item.put("DepartmentID", chat.departmentID);
            item.put("State", chat.ended != 0 ? "ended" : chat.answered != 0 ? "answered"
                    : chat.started != 0 ? "queued" : "created");
            item.put("QueuePosition", queuePosition(chat));
            item.put("Agent", chat.agent != null ? chat.agent.get("Name") : null);
            item.put("VisitorTyping", chat.visitorTyping);
            item.put("Created", chat.created);
            item.put("Started", chat.started);
            item.put("Answered", chat.answered);
            item.put("Ended", chat.ended);
            item.put("EndedReason", chat.endedReason);
            item.put("UnavailableReason", chat.unavailableReason);
            item.put("Data", chat.data);
            item.put("PreChat", chat.preChat);
            item.put("PostChat", chat.postChat);
            item.put("UnavailableEmail", chat.unavailable);
            item.put("Messages", new ArrayList<Object>(chat.messages));
            list.add(item);
        }
        return list;
    }

    /** The agents' console on stdin. */
    private void console() {
        System.out.println("chat console: agent on|off [name], say <chatId> <text>, type <chatId> on|off, end <chatId>, chats");
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] words = line.trim().split("\\s+", 3);
                try {
                    synchronized (this) {
                        System.out.println(command(words));
                    }
                } catch (ChatException | NumberFormatException e) {
                    System.out.println("chat: " + e.getMessage());
                }
            }
        } catch (IOException e) {
            System.err.println("chat console closed: " + e.getMessage());
        }
    }

    private String command(String[] words) throws ChatException {
        switch (words[0]) {
            case "agent":
                if (words.length >= 2 && (words[1].equals("on") || words[1].equals("off"))) {
                    Map<String, Object> agent = signIn(words.length > 2 ? words[2] : null, words[1].equals("on"));
                    return "chat: " + agent.get("Name") + (words[1].equals("on") ? " signed in" : " signed out");
                }
                break;
            case "say":
                if (words.length == 3) {
                    return "chat: message " + say(Long.parseLong(words[1]), words[2], null);
                }
                break;
            case "type":
                if (words.length == 3) {
                    typing(Long.parseLong(words[1]), words[2].equals("on"));
                    return "chat: typing " + words[2];
                }
                break;
            case "end":
                if (words.length == 2) {
                    endByAgent(Long.parseLong(words[1]));
                    return "chat: ended " + words[1];
                }
                break;
            case "chats":
                expire();
                return CloudJson.write(chatList());
            case "":
                return "";
            default:
                break;
        }
        return "chat: agent on|off [name], say <chatId> <text>, type <chatId> on|off, end <chatId>, chats";
    }

    // ---- helpers

    /** The access key of the stand-in's chat account (data/chat/chat.json, "AccessKey"). */
    static String accessKey(File data) {
        return String.valueOf(readJson(new File(new File(data, "chat"), "chat.json")).get("AccessKey"));
    }

    private static Map<String, Object> readJson(File file) {
        try {
            return map(CloudJson.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            System.err.println("chat: no " + file + ": " + e.getMessage());
            return new LinkedHashMap<>();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<>();
    }

    private static String str(Object value) {
        return value == null ? "" : value.toString();
    }

    private static long num(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
