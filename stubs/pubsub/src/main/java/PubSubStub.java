/*
 * Stand-in for Google Cloud Pub/Sub, which can't be had here: an in-memory server of the Pub/Sub gRPC API on
 * this machine, reached through spring-cloud-gcp's spring.cloud.gcp.pubsub.emulator-host. It serves only the
 * calls that PubSubTemplate makes: Publish; Pull, Acknowledge, ModifyAckDeadline and StreamingPull.
 * Each published message goes, with its attributes and a message id, to every subscription of its topic, and
 * stays there until acknowledged: a message not acknowledged within its ack deadline is delivered again.
 *
 * Usage: java -jar pubsub-stub.jar port topic=subscription1,subscription2 [topic=...]
 */

import com.google.protobuf.Empty;
import com.google.protobuf.Timestamp;
import com.google.pubsub.v1.AcknowledgeRequest;
import com.google.pubsub.v1.ModifyAckDeadlineRequest;
import com.google.pubsub.v1.PublishRequest;
import com.google.pubsub.v1.PublishResponse;
import com.google.pubsub.v1.PublisherGrpc;
import com.google.pubsub.v1.PubsubMessage;
import com.google.pubsub.v1.PullRequest;
import com.google.pubsub.v1.PullResponse;
import com.google.pubsub.v1.ReceivedMessage;
import com.google.pubsub.v1.StreamingPullRequest;
import com.google.pubsub.v1.StreamingPullResponse;
import com.google.pubsub.v1.SubscriberGrpc;

import io.grpc.Status;
import io.grpc.StatusRuntimeException;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

public class PubSubStub {

  private static final Map<String, List<String>> TOPICS = new HashMap<>();
  private static final Map<String, Subscription> SUBSCRIPTIONS = new HashMap<>();
  private static long lastId;

  /** The messages of one subscription: waiting, and delivered but not yet acknowledged. */
  private static class Subscription {
    final Deque<PubsubMessage> pending = new ArrayDeque<>();
    final Map<String, Delivered> delivered = new HashMap<>();
    final List<StreamObserver<StreamingPullResponse>> streams = new ArrayList<>();
    int ackDeadlineSeconds = 10;
    int nextStream;
  }

  private static class Delivered {
    final PubsubMessage message;
    long deadline;

    Delivered(PubsubMessage message, int ackDeadlineSeconds) {
      this.message = message;
      this.deadline = System.currentTimeMillis() + ackDeadlineSeconds * 1000L;
    }
  }

  public static void main(String[] args) throws Exception {
    for (String topic : Arrays.asList(args).subList(1, args.length)) {
      String[] nameAndSubscriptions = topic.split("=", 2);
      List<String> subscriptions = Arrays.asList(nameAndSubscriptions[1].split(","));
      TOPICS.put(nameAndSubscriptions[0], subscriptions);
      subscriptions.forEach(subscription -> SUBSCRIPTIONS.put(subscription, new Subscription()));
    }
    NettyServerBuilder.forAddress(new InetSocketAddress("localhost", Integer.parseInt(args[0])))
        .addService(new Publisher()).addService(new Subscriber()).build().start();
    Executors.newSingleThreadScheduledExecutor()
        .scheduleWithFixedDelay(PubSubStub::dispatch, 100, 100, TimeUnit.MILLISECONDS);
    System.out.println("Pub/Sub stand-in on port " + args[0] + " with topics " + TOPICS);
    Thread.currentThread().join();
  }

  private static String shortName(String resourceName) {
    return resourceName.substring(resourceName.lastIndexOf('/') + 1);
  }

  private static Subscription subscription(String name) {
    Subscription subscription = SUBSCRIPTIONS.get(shortName(name));
    if (subscription == null) {
      throw Status.NOT_FOUND.withDescription("Subscription not found: " + name).asRuntimeException();
    }
    return subscription;
  }

  /** Hands out a waiting message under a new ack id, after putting back the ones whose deadline passed. */
  private static ReceivedMessage deliver(String name, Subscription subscription, int ackDeadlineSeconds) {
    long now = System.currentTimeMillis();
    for (Iterator<Delivered> it = subscription.delivered.values().iterator(); it.hasNext(); ) {
      Delivered delivered = it.next();
      if (delivered.deadline < now) {
        it.remove();
        subscription.pending.addFirst(delivered.message);
      }
    }
    PubsubMessage message = subscription.pending.poll();
    if (message == null) {
      return null;
    }
    String ackId = name + "#" + (++lastId);
    subscription.delivered.put(ackId, new Delivered(message, ackDeadlineSeconds));
    return ReceivedMessage.newBuilder().setAckId(ackId).setMessage(message).build();
  }

  /** Pushes the waiting messages to the open streaming pulls, in turn. */
  private static synchronized void dispatch() {
    SUBSCRIPTIONS.forEach((name, subscription) -> {
      ReceivedMessage received;
      while (!subscription.streams.isEmpty()
          && (received = deliver(name, subscription, subscription.ackDeadlineSeconds)) != null) {
        int index = subscription.nextStream++ % subscription.streams.size();
        try {
          subscription.streams.get(index)
              .onNext(StreamingPullResponse.newBuilder().addReceivedMessages(received).build());
        } catch (RuntimeException closed) {
          subscription.streams.remove(index);
          subscription.delivered.remove(received.getAckId());
          subscription.pending.addFirst(received.getMessage());
        }
      }
    });
  }

  /** Answers a call with what it computes under the lock, or with its error status (NOT_FOUND). */
  private static <T> void answer(StreamObserver<T> observer, Supplier<T> call) {
    T response;
    try {
      synchronized (PubSubStub.class) {
        response = call.get();
      }
    } catch (StatusRuntimeException e) {
      observer.onError(e);
      return;
    }
    observer.onNext(response);
    observer.onCompleted();
  }

  private static class Publisher extends PublisherGrpc.PublisherImplBase {

    @Override
    public void publish(PublishRequest request, StreamObserver<PublishResponse> observer) {
      answer(observer, () -> {
        List<String> subscriptions = TOPICS.get(shortName(request.getTopic()));
        if (subscriptions == null) {
          throw Status.NOT_FOUND.withDescription("Topic not found: " + request.getTopic()).asRuntimeException();
        }
        PublishResponse.Builder response = PublishResponse.newBuilder();
        long now = System.currentTimeMillis();
        // Messages with neither data nor attributes are stored like any other here, whereas
        // Pub/Sub rejects them with INVALID_ARGUMENT.
        for (PubsubMessage message : request.getMessagesList()) {
          String id = String.valueOf(++lastId);
          PubsubMessage stored = message.toBuilder().setMessageId(id)
              .setPublishTime(Timestamp.newBuilder().setSeconds(now / 1000).setNanos((int) (now % 1000) * 1000000))
              .build();
          subscriptions.forEach(subscription -> SUBSCRIPTIONS.get(subscription).pending.add(stored));
          response.addMessageIds(id);
        }
        return response.build();
      });
    }
  }

  private static class Subscriber extends SubscriberGrpc.SubscriberImplBase {

    @Override
    public void pull(PullRequest request, StreamObserver<PullResponse> observer) {
      // Unlike Pub/Sub, whose pull may wait for messages when return_immediately is false, this
      // pull ignores that flag. It always answers at once, with an empty list when nothing is
      // waiting.
      answer(observer, () -> {
        Subscription subscription = subscription(request.getSubscription());
        PullResponse.Builder response = PullResponse.newBuilder();
        ReceivedMessage received;
        while (response.getReceivedMessagesCount() < request.getMaxMessages()
            && (received = deliver(shortName(request.getSubscription()), subscription,
                subscription.ackDeadlineSeconds)) != null) {
          response.addReceivedMessages(received);
        }
        return response.build();
      });
    }

    @Override
    public void acknowledge(AcknowledgeRequest request, StreamObserver<Empty> observer) {
      answer(observer, () -> {
        request.getAckIdsList().forEach(subscription(request.getSubscription()).delivered::remove);
        return Empty.getDefaultInstance();
      });
    }

    @Override
    public void modifyAckDeadline(ModifyAckDeadlineRequest request, StreamObserver<Empty> observer) {
      answer(observer, () -> {
        Subscription subscription = subscription(request.getSubscription());
        for (String ackId : request.getAckIdsList()) {
          Delivered delivered = subscription.delivered.get(ackId);
          if (delivered != null) {
            // a deadline of 0 gives the message back at once
            delivered.deadline = System.currentTimeMillis() + request.getAckDeadlineSeconds() * 1000L - 1;
          }
        }
        return Empty.getDefaultInstance();
      });
    }

    @Override
    public StreamObserver<StreamingPullRequest> streamingPull(StreamObserver<StreamingPullResponse> responses) {
      return new StreamObserver<StreamingPullRequest>() {
        private Subscription subscription;

        @Override
        public void onNext(StreamingPullRequest request) {
          synchronized (PubSubStub.class) {
            // Only the first request of a stream is read, for its subscription and ack deadline.
            // This stub ignores ack_ids, modify_deadline and flow-control fields on any request,
            // whereas Pub/Sub acts on them.
            if (subscription == null) {
              try {
                subscription = subscription(request.getSubscription());
              } catch (StatusRuntimeException e) {
                responses.onError(e);
                return;
              }
              // The deadline is stored per subscription, so a newer stream changes it for every
              // stream and for unary pulls. Pub/Sub applies stream_ack_deadline_seconds to that
              // stream alone.
              subscription.ackDeadlineSeconds = Math.max(request.getStreamAckDeadlineSeconds(), 10);
              subscription.streams.add(responses);
            }
          }
        }

        @Override
        public void onError(Throwable t) {
          close();
        }

        @Override
        public void onCompleted() {
          synchronized (PubSubStub.class) {
            close();
            responses.onCompleted();
          }
        }

        private void close() {
          synchronized (PubSubStub.class) {
            if (subscription != null) {
              subscription.streams.remove(responses);
            }
          }
        }
      };
    }
  }
}
