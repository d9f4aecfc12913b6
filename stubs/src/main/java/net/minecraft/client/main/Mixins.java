// The stand-in game's part of the mixin loader: it applies @Invoker mixins aimed at the client (class_310) by
// defining a subclass of the client that implements each mixin interface, each invoker calling its named target.
package net.minecraft.client.main;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.lang.classfile.AnnotationElement;
import java.lang.classfile.AnnotationValue;
import java.lang.classfile.AttributedElement;
import java.lang.classfile.Attributes;
import java.lang.classfile.ClassFile;
import java.lang.classfile.ClassModel;
import java.lang.classfile.MethodModel;
import java.lang.classfile.TypeKind;
import java.lang.constant.ClassDesc;
import java.lang.constant.ConstantDescs;
import java.lang.constant.MethodTypeDesc;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.class_310;

final class Mixins {
    private static final ClassDesc CLIENT = ClassDesc.of(class_310.class.getName());
    private static final String MIXIN = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static final String INVOKER = "Lorg/spongepowered/asm/mixin/gen/Invoker;";

    private Mixins() {
    }

    private record Invoker(String name, MethodTypeDesc type, String target) {
    }

    /** The client class to create: class_310 itself, or its subclass carrying the listed mixins. */
    static Class<? extends class_310> clientClass(ClassLoader loader, List<String> configs) throws IOException, IllegalAccessException {
        List<ClassDesc> interfaces = new ArrayList<>();
        List<Invoker> invokers = new ArrayList<>();
        for (String configName : configs) {
            JsonObject config = Main.readJson(loader, configName);
            String pkg = config.get("package").getAsString();
            for (String name : Stream.concat(Main.strings(config, "mixins").stream(), Main.strings(config, "client").stream()).toList()) {
                ClassModel mixin = ClassFile.of().parse(bytes(loader, pkg + "." + name));
                // Only classes listed in @Mixin's value are seen, so a mixin naming its target by
                // string in targets is refused here, though real Mixin accepts it.
                boolean onClient = value(mixin, MIXIN).stream()
                        .flatMap(targets -> ((AnnotationValue.OfArray) targets).values().stream())
                        .anyMatch(target -> ((AnnotationValue.OfClass) target).classSymbol().equals(CLIENT));
                if (!onClient) {
                    throw new IllegalStateException(name + ": the stand-in game applies mixins to class_310 only");
                }
                interfaces.add(mixin.thisClass().asSymbol());
                for (MethodModel method : mixin.methods()) {
                    // An @Invoker without a value gets no method here, whereas real Mixin infers
                    // the target from an invokeX or callX name.
                    value(method, INVOKER).ifPresent(target -> invokers.add(new Invoker(method.methodName().stringValue(),
                            method.methodTypeSymbol(), ((AnnotationValue.OfString) target).stringValue())));
                }
                System.out.println("[game] mixin " + pkg + "." + name + " applied to class_310");
            }
        }
        if (interfaces.isEmpty()) {
            return class_310.class;
        }
        byte[] subclass = ClassFile.of().build(ClassDesc.of(class_310.class.getName() + "$Mixins"), builder -> {
            builder.withFlags(ClassFile.ACC_PUBLIC | ClassFile.ACC_SUPER).withSuperclass(CLIENT).withInterfaceSymbols(interfaces);
            builder.withMethodBody(ConstantDescs.INIT_NAME, ConstantDescs.MTD_void, ClassFile.ACC_PUBLIC, code -> code
                    .aload(0).invokespecial(CLIENT, ConstantDescs.INIT_NAME, ConstantDescs.MTD_void).return_());
            for (Invoker invoker : invokers) {
                builder.withMethodBody(invoker.name(), invoker.type(), ClassFile.ACC_PUBLIC, code -> {
                    code.aload(0);
                    int slot = 1;
                    for (ClassDesc parameter : invoker.type().parameterList()) {
                        TypeKind kind = TypeKind.from(parameter);
                        code.loadLocal(kind, slot);
                        slot += kind.slotSize();
                    }
                    // The invoker runs in a separate subclass, so it reaches only non-private
                    // methods of class_310; a real Mixin invoker also reaches private ones.
                    code.invokevirtual(CLIENT, invoker.target(), invoker.type());
                    code.return_(TypeKind.from(invoker.type().returnType()));
                });
            }
        });
        return MethodHandles.privateLookupIn(class_310.class, MethodHandles.lookup()).defineClass(subclass).asSubclass(class_310.class);
    }

    private static byte[] bytes(ClassLoader loader, String className) throws IOException {
        try (InputStream in = loader.getResourceAsStream(className.replace('.', '/') + ".class")) {
            if (in == null) {
                throw new IOException("Missing mixin class " + className);
            }
            return in.readAllBytes();
        }
    }

    /** The value of an annotation, whether kept for run time or only in the class file. */
    private static Optional<AnnotationValue> value(AttributedElement element, String descriptor) {
        List<java.lang.classfile.Annotation> annotations = new ArrayList<>();
        element.findAttribute(Attributes.runtimeVisibleAnnotations()).ifPresent(a -> annotations.addAll(a.annotations()));
        element.findAttribute(Attributes.runtimeInvisibleAnnotations()).ifPresent(a -> annotations.addAll(a.annotations()));
        return annotations.stream().filter(a -> a.className().equalsString(descriptor))
                .flatMap(a -> a.elements().stream()).filter(e -> e.name().equalsString("value"))
                .map(AnnotationElement::value).findFirst();
    }
}
