/*
 * Host example: plays the workflow server's part for the plug-ins of this project. It reads commands,
 * one a line, from standard input, prints what comes back and keeps its state between lines. See the
 * README for the commands.
 */
package com.sysavio.host;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.SingleTitleSpecHandler;
import com.sysavio.metadatamanager.util.AssetXml;
import com.sysavio.workflow.adaptor.AdaptorRequestImpl;
import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.conf.DispatcherConfiguration;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.AbstractDispatcher;
import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.ProcessPriority;
import com.sysavio.workflow.core.WorkflowProcess;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.command.ICommandExecutor;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.mgmt.heartbeat.AbstractHeartBeatStrategy;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jbpm.context.def.ContextDefinition;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ExecutionContext;

public class Host {
    private final Map<String, AbstractHeartBeatStrategy> heartBeats = new HashMap<String, AbstractHeartBeatStrategy>();
    private WorkflowProcess workOrder;
    private final Map<String, String> replyValues = new HashMap<String, String>();

    public static void main(String[] args) throws Exception {
        ServiceRegistry.getDefault().register(ICommandExecutor.class,
                msg -> print("server <- " + toXml(msg)));
        Host host = new Host();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("> " + line);
            try {
                host.run(line.split("\\s+"));
            } catch (InvocationTargetException e) {
                print("error: " + e.getCause());
            } catch (Exception e) {
                print("error: " + e);
            }
        }
        System.exit(0);
    }

    private static synchronized void print(String text) {
        System.out.println(text);
        System.out.flush();
    }

    private static String toXml(WorkflowMessage msg) {
        try {
            return XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(msg));
        } catch (Exception e) {
            return "unwritable message: " + e;
        }
    }

    private void run(String[] words) throws Exception {
        List<String> rest = Arrays.asList(words).subList(1, words.length);
        switch (words[0]) {
        case "dispatch":
            dispatch(words[1], words[2], words[3], words[4], pairs(rest.subList(4, rest.size())));
            break;
        case "adapt":
            adapt(words[1], words[2], words[3], words[4]);
            break;
        case "heartbeat":
            heartbeat(words[1], words[2], words[3], "async".equals(words[4]), pairs(rest.subList(4, rest.size())));
            break;
        case "stop-heartbeat":
            heartBeats.remove(words[1]).stopHeartBeatMonitor();
            print("heartbeat of " + words[1] + " stopped");
            break;
        case "allocate":
            allocate(words[1], words[2], words[3], words.length > 4 ? words[4] : null);
            break;
        case "workorder":
            workOrder = newWorkOrder(ProcessPriority.valueOf(words[1]), pairs(rest.subList(1, rest.size())));
            printWorkOrder();
            break;
        case "priority":
            workOrder().setPriority(ProcessPriority.valueOf(words[1]));
            printWorkOrder();
            break;
        case "action":
            ActionHandler handler = (ActionHandler) newInstance(words[1]);
            handler.execute(new ExecutionContext(workOrder().getRootToken()));
            printWorkOrder();
            break;
        case "extract":
            extract(specHandler(words[1], words[2]), words[3]);
            break;
        case "merge":
            print(AssetXml.write(specHandler(words[1], words[2]).mergePackages(AssetXml.read(words[4]),
                    AssetXml.read(words[3]))));
            break;
        case "start":
            Class.forName(words[1]).getMethod("main", String[].class)
                    .invoke(null, (Object) rest.subList(1, rest.size()).toArray(new String[0]));
            break;
        case "call":
            call(words[1], words[2], words[3], words[4], Arrays.copyOfRange(words, 5, words.length));
            break;
        case "set":
            System.setProperty(words[1].substring(0, words[1].indexOf('=')), words[1].substring(words[1].indexOf('=') + 1));
            break;
        case "sleep":
            Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
            break;
        default:
            print("unknown command: " + words[0]);
        }
    }

    private void dispatch(String className, String resource, String url, String file, Map<String, String> conf)
            throws Exception {
        AbstractDispatcher dispatcher = (AbstractDispatcher) Class.forName(className)
                .getConstructor(IDispatcherConfiguration.class, IDestination.class)
                .newInstance(new DispatcherConfiguration(conf), new HTTPDevice(resource, url));
        IMessage reply = dispatcher.send(readMessage(file));
        print(reply == null ? "no reply" : reply.getPayload().getContent());
        if (reply != null) {
            remember(reply.getPayload().getContent());
        }
    }

    private void adapt(String className, String resource, String url, String file) throws Exception {
        IAdaptor adaptor = (IAdaptor) newInstance(className);
        adaptor.init(new DispatcherConfiguration(Collections.<String, String>emptyMap()));
        AdaptorRequestImpl request = new AdaptorRequestImpl(readMessage(file),
                Collections.<IDestination>singletonList(new HTTPDevice(resource, url)));
        print("canDeliver: " + adaptor.canDeliver(request));
        IAdaptorResponse response = adaptor.transmit(request);
        print(response == null ? "no response" : response.getMessage().getPayload().getContent());
        if (response != null) {
            remember(response.getMessage().getPayload().getContent());
        }
    }

    /** Text parameters of a reply, put in for ${name} in later message files. */
    private void remember(String xml) throws Exception {
        WorkflowMessage reply = Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(xml));
        for (String name : reply.getParameterNames()) {
            if (reply.getParameterValue(name) instanceof String) {
                replyValues.put(name, (String) reply.getParameterValue(name));
            }
        }
    }

    /** A client built from (resourceName, url), one of its methods called with text arguments. */
    private void call(String className, String resource, String url, String method, String[] args) throws Exception {
        Object client = Class.forName(className).getConstructor(String.class, String.class).newInstance(resource, url);
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        print("result: " + client.getClass().getMethod(method, types).invoke(client, (Object[]) args));
    }

    private void heartbeat(String className, String name, String url, boolean async, Map<String, String> conf)
            throws Exception {
        AbstractHeartBeatStrategy strategy = heartBeats.get(name);
        if (strategy == null) {
            strategy = (AbstractHeartBeatStrategy) newInstance(className);
            Resource resource = new Resource(name, url, url, 1, 0);
            new ResourceGroup(name + "-group", !async).addResource(resource);
            strategy.init(resource, conf, (success, event) -> print(
                    "heartbeat " + (success ? "success" : "failure") + ": " + event.getMessage()));
            heartBeats.put(name, strategy);
        }
        strategy.beat();
    }

    /** Resources as name:maxConnections:usedConnections, comma separated. */
    private void allocate(String className, String groupName, String resources, String key) throws Exception {
        ResourceGroup group = new ResourceGroup(groupName, true);
        for (String spec : resources.split(",")) {
            String[] parts = spec.split(":");
            group.addResource(new Resource(parts[0], "", "", Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
        }
        Object strategy = newInstance(className);
        Resource chosen = (Resource) (key == null
                ? strategy.getClass().getMethod("allocateResource", ResourceGroup.class).invoke(strategy, group)
                : strategy.getClass().getMethod("allocateResource", ResourceGroup.class, String.class)
                        .invoke(strategy, group, key));
        String name = chosen == null ? null : chosen.getName();
        print("allocated: " + name);
        workOrder().getContextInstance().setTransientVariable(
                "_allocated_resource_" + workOrder().getRootToken().getId(), name);
    }

    private static WorkflowProcess newWorkOrder(ProcessPriority priority, Map<String, String> variables) {
        ProcessDefinition definition = new ProcessDefinition("work-order");
        definition.addDefinition(new ContextDefinition());
        WorkflowProcess process = new WorkflowProcess(definition);
        process.setPriority(priority);
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            process.getContextInstance().setVariable(variable.getKey(), variable.getValue());
        }
        return process;
    }

    private WorkflowProcess workOrder() {
        if (workOrder == null) {
            workOrder = newWorkOrder(ProcessPriority.NORMAL, Collections.<String, String>emptyMap());
        }
        return workOrder;
    }

    private void printWorkOrder() {
        Map<?, ?> variables = workOrder().getContextInstance().getVariables();
        print("work order priority=" + workOrder().getPriority() + " variables="
                + (variables == null ? "{}" : new TreeMap<Object, Object>(variables)));
    }

    /** A spec handler handed its mapping resource (a class path resource), as the metadata manager does. */
    private static SingleTitleSpecHandler specHandler(String className, String mappingResource) throws Exception {
        SingleTitleSpecHandler handler = (SingleTitleSpecHandler) newInstance(className);
        handler.setMappingResourceUrl(handler.getClass().getResource(mappingResource).toString());
        return handler;
    }

    private static void extract(SingleTitleSpecHandler handler, String file) throws Exception {
        IIdentifier identifier = (IIdentifier) handler.getClass().getMethod("extractId", Asset.class)
                .invoke(handler, AssetXml.read(file));
        print("identifiers: " + new TreeMap<String, String>(identifier.getSpecIdentifiers()));
        print("identifier: " + handler.getClass().getMethod("getIdentifier").invoke(handler).getClass().getName());
        print("spec: " + handler.getClass().getMethod("getSpecDisplayName").invoke(handler));
    }

    private IMessage readMessage(String file) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        for (Map.Entry<String, String> value : replyValues.entrySet()) {
            text = text.replace("${" + value.getKey() + "}", value.getValue());
        }
        return new HTTPMessage(new HTTPPayload(text));
    }

    private static Object newInstance(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private static Map<String, String> pairs(List<String> words) {
        Map<String, String> result = new HashMap<String, String>();
        for (String word : words) {
            result.put(word.substring(0, word.indexOf('=')), word.substring(word.indexOf('=') + 1));
        }
        return result;
    }
}
